package brivomex.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

/**
 * Holds the connection source of the company database that is open.
 */
public class SBConnection {

	/**
	 * Null until a company database is opened. Config falls back to the default database while it
	 * is null.
	 */
	public JdbcConnectionSource connection;

	public SBConnection() {
	}

	public SBConnection(JdbcConnectionSource connection) {
		this.connection = connection;
	}

	public JdbcConnectionSource getConnection() {
		return connection;
	}

	public void setConnection(JdbcConnectionSource connection) {
		this.connection = connection;
	}
}
