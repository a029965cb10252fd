package brivomex;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.db.DBConnection;

/**
 * The program's settings: key/value rows of the config table of the open company's database, or of the default
 * database while no company is open. A value written is stored at once.
 */
public class Config {

	public String getValue(String key) {
		JdbcConnectionSource cs = open();
		try {
			// Reads the key from the config set whose id findLatestConfigId returns.
			return brivomex.beans.Config.findValue(cs, brivomex.beans.Config.findLatestConfigId(cs), key);
		} catch (SQLException ex) {
			// A failed read returns null, while a failed write below throws.
			ex.printStackTrace();
			return null;
		} finally {
			release(cs);
		}
	}

	public void setValue(String key, String value) {
		JdbcConnectionSource cs = open();
		try {
			brivomex.beans.Config.saveValue(cs, key, value);
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			release(cs);
		}
	}

	/**
	 * Uses the open company's connection when there is one. Otherwise it opens the default
	 * database, which release closes again.
	 */
	private static JdbcConnectionSource open() {
		if (Common.connection != null && Common.connection.getConnection() != null) {
			return Common.connection.getConnection();
		}
		try {
			return DBConnection.createConnection(null, "__default__");
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void release(JdbcConnectionSource cs) {
		// Only a connection opened by open() is closed. The shared company connection stays open
		// for its other users.
		if (Common.connection == null || cs != Common.connection.getConnection()) {
			cs.closeQuietly();
		}
	}
}
