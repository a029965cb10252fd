/*
 * Serves the Handlers calls on the server. The servlet creates an instance for each request and
 * calls init with that request's config before the method runs, which stores the caller's IP.
 * readFile returns a file's bytes, and releaseDatabase and execute hand their work to Server and
 * TestORMLite.
 */
package brivomex.xmlrpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import brivomex.Common;
import brivomex.TestORMLite;

public class HandlersImpl implements Handlers{
	Server.SBConfig config;
	String clientIp;
	HashMap<String, String> cache = new HashMap<String, String>();
	@Override
	public void init(Server.SBConfig pConfig) {
		config = pConfig;
		clientIp = config.getClientIpAddress();
	}
	@Override
	synchronized public  byte[] readFile (File f) {
		FileInputStream fis = null;
		try {
			// only files of the companies folder (the logos the clients sync) are served
			if (!f.getCanonicalPath().startsWith(new File(Common.companiesDir).getCanonicalPath() + File.separator)) return null;
			if (!f.exists()) return null;
			fis = new FileInputStream(f);
			byte[] bytes  = new byte[(int) f.length()];
			fis.read(bytes);
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean releaseDatabase(String firmaDB) {
		return Server.releaseDatabase(firmaDB);
	}

	@Override
	public String execute(Object[] p) throws SQLException {
		TestORMLite.insertTaxFromValues(p);
		// The result is always the empty string, and a SQLException from the insert reaches the
		// caller.
		return "";
	}
}
