/*
 * Builds an XML-RPC client factory for the /xmlrpc path on the server and port read from Config,
 * and caches it in a static field that all callers share. Callers ask the factory for Handlers
 * proxies, so each proxy method call becomes a request to the server. syncFile uses such a proxy
 * to copy a server file over its local copy.
 */
package brivomex.xmlrpc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.util.ClientFactory;

import brivomex.Config;

public class Client {
	static ClientFactory cachedFactory = null;
	public static ClientFactory getFactory() {
		try {
			// Config is read only on the first call; reset clears the cache so that the next call
			// reads it again.
			if (cachedFactory != null) return cachedFactory;
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setReplyTimeout(3500);
			config.setConnectionTimeout(3500);
			Config appConfig = new Config();
			int port = Integer.parseInt(appConfig.getValue("port"));
			String server = appConfig.getValue("server");
			config.setServerURL(new URL("http://" + server + ":" + port + "/xmlrpc"));
			// These flags match the server's, which lets a File argument travel serialized and
			// lets readFile return null.
			config.setEnabledForExtensions(true);
			config.setEnabledForExceptions(true);
			config.setContentLengthOptional(false);
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			cachedFactory = new ClientFactory(client);
			return cachedFactory;
		} catch (MalformedURLException e) {
			// A bad URL yields a null factory, while a non-numeric port throws
			// NumberFormatException, which is not caught here.
			e.printStackTrace();
			return null;
		}
	}

	public static void syncFile(File file) {
			try {
				Handlers hs = (Handlers) getFactory().newInstance(Handlers.class);
				// Parent folders are created before the download so that the FileOutputStream can
				// open the file.
				file.getParentFile().mkdirs();
				byte[] bytes  = hs.readFile(file);
				if (bytes == null) return; // not on the server: keep the local file
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	public static void reset() {
		cachedFactory = null;
		getFactory();
	}
}
