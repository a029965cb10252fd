/*
 * Maps a server and company name to an SQLite file and returns a connection source that prepares
 * each connection it opens. For a new file, the folder is made and the schema script is run. Every
 * connection then gets foreign keys turned on and a CHARINDEX function added.
 */
package brivomex.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.jdbc.JdbcDatabaseConnection;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.support.DatabaseConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.Function;

import brivomex.Common;

/**
 * Opens the SQLite database of a company. A database that does not exist yet is created from the base schema
 * (schema.sql), which Updates.upgradeSchema then brings to the current version.
 */
public class DBConnection {

	public static final String DEFAULT_DB_PATH = "./userdata/dbfile/brivomex.db";

	public static JdbcConnectionSource createConnection(String server, String name) throws SQLException {
		final String path;
		// An empty server is checked first and always picks the test path; a null server, as
		// Config passes, falls through to the name checks.
		if ("".equals(server)) {
			path = Common.getTestCompanyDbPath(name);
		} else if (name == null || "".equals(name) || "__default__".equals(name)) {
			path = DEFAULT_DB_PATH;
		} else {
			path = Common.getCompanyDbPath(name);
		}
		return new JdbcConnectionSource("jdbc:sqlite:" + path) {
			@Override
			protected DatabaseConnection makeConnection(Logger logger) throws SQLException {
				// Checked before opening, because opening a missing SQLite file creates it empty,
				// and after that a new database would look like an old one.
				boolean exists = new File(path).exists();
				if (!exists) {
					new File(path).getParentFile().mkdirs();
				}
				DatabaseConnection connection = super.makeConnection(logger);
				Connection jdbc = ((JdbcDatabaseConnection) connection).getInternalConnection();
				if (!exists) {
					createSchema(jdbc);
				}
				try (Statement st = jdbc.createStatement()) {
					// a product or client that a document uses cannot be deleted, only marked deleted
					st.execute("PRAGMA foreign_keys = ON");
				}
				Function.create(jdbc, "CHARINDEX", new Function() {
					@Override
					protected void xFunc() throws SQLException {
						String needle = value_text(0);
						String haystack = value_text(1);
						// 1-based position of the first argument in the second, 0 if absent or if
						// either is NULL: CHARINDEX('b', 'abc') gives 2.
						result(needle == null || haystack == null ? 0 : haystack.indexOf(needle) + 1);
					}
				});
				return connection;
			}
		};
	}

	private static void createSchema(Connection jdbc) throws SQLException {
		try (InputStream in = DBConnection.class.getResourceAsStream("/brivomex/db/schema.sql"); Statement st = jdbc.createStatement()) {
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Splits at a semicolon followed by optional spaces and a newline, so a semicolon
			// inside a line stays in its statement; blank pieces, such as the one after the last
			// statement, are skipped.
			for (String statement : sql.split(";\\s*\n")) {
				if (!statement.trim().isEmpty()) {
					st.execute(statement);
				}
			}
		} catch (java.io.IOException ex) {
			throw new SQLException("Cannot read the database schema", ex);
		}
	}
}
