/*
 * Declares the remote methods that client proxies call and that HandlersImpl serves on the server.
 */
package brivomex.xmlrpc;

import java.io.File;
import java.sql.SQLException;

public interface Handlers extends Server.RequestInitializableRequestProcessor {
	public String execute(Object[] p) throws SQLException;
	public byte[] readFile(File f);
	public boolean releaseDatabase(String firma);
}
