/*
 * Extends the estimate-conversion entity, which pairs an estimate with an invoice, with its own
 * ORMLite DAO for reading and writing its row. The Integer constructor creates the DAO from the
 * shared connection and, for a non-zero id, refreshes the fields. The other constructors go
 * through it with 0. Static helpers use a DAO built from a caller-supplied connection to insert a
 * row or find the conversion for an estimate.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.EstimateConversionEntity;

public class EstimateConversion extends EstimateConversionEntity {

    /**
     * Null when the shared connection was null at construction; insert, findById, update and
     * delete then need initDao or setMainDao first.
     */
    private Dao<EstimateConversionEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public EstimateConversion(EstimateConversionEntity estimateConversionEntity) {
        // Id 0 creates the DAO without a refresh; the copied fields are the only data loaded.
        this(0);
        this.id = estimateConversionEntity.getId();
        this.estimate = estimateConversionEntity.getEstimate();
        this.invoice = estimateConversionEntity.getInvoice();
    }

    public EstimateConversion() {
        this(0);
    }

    /**
     * A non-zero id is set and refreshed so the object holds that row's columns; failures are
     * printed and rethrown as RuntimeException.
     */
    public EstimateConversion(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);

                if (id != null && id != 0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
        }
    }

    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), EstimateConversionEntity.class);
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new RuntimeException(exc);
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a separate entity from the DAO and leaves this object's fields unchanged.
     */
    public EstimateConversionEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    public static void insertEstimateConversion(JdbcConnectionSource connectionSource, EstimateConversion estimateConversion) throws SBDaoException, SQLException {
        Dao<EstimateConversionEntity, Integer> estimateConversionDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
        estimateConversionDao.create(estimateConversion);
    }

    /**
     * Matches the estimate_id column against the given number and returns the first row wrapped in
     * a new instance, or null when none matches.
     */
    public static EstimateConversion findByEstimateId(JdbcConnectionSource connectionSource, int estimateId) throws SBDaoException, SQLException {
        Dao<EstimateConversionEntity, Integer> ecDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
        PreparedQuery<EstimateConversionEntity> pq = ecDao.queryBuilder().where()
                .eq("estimate_id", estimateId)
                .prepare();
        List<EstimateConversionEntity> list = ecDao.query(pq);
        if (list.size() > 0) {
            return new EstimateConversion(list.get(0));
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Seed 3, multiplier 41, null references count 0. For id 1 with both references null the
        // steps give 124, 5084 and 208444.
        int hash = 3;
        hash = 41 * hash + this.id;
        hash = 41 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
        hash = 41 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimateConversion other = (EstimateConversion) obj;
        if (this.id != other.id) {
            return false;
        }
        // Two null or identical references pass the first test; otherwise equals on this side
        // decides.
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        return true;
    }

    public Dao<EstimateConversionEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<EstimateConversionEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
