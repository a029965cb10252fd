/*
 * Reads and writes the version row. The constructor loads a row by id through the open company's
 * connection, but only for an id other than null or 0. The static methods use the connection
 * passed in and treat the row with id 1 as the current version.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.VersionEntity;

public class Version extends VersionEntity {

    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Version(Integer id) {
        if (connectionSource != null) {
            try {
                Dao<VersionEntity, Integer> mainDao = DaoManager.createDao(connectionSource, VersionEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    public static Version loadCurrent(SBConnection connection) throws Exception {
        Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connection.getConnection(), VersionEntity.class);
        // With 0 the constructor loads nothing; the id is set afterwards and the row is read
        // through the given connection.
        Version version = new Version(0);
        version.setId(1);
        // refresh returns the number of rows read, so 0 means there is no row 1 and null is
        // returned.
        return versionDao.refresh(version) != 0 ? version : null;
    }

    public static void updateCurrent(SBConnection connection, Version version) throws Exception {
        Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connection.getConnection(), VersionEntity.class);
        versionDao.update(version);
    }
}
