/*
 * Wraps the tax entity with its own ORMLite DAO, so an instance can load, save, update and delete
 * its row. Static lookups by name, percentage and default flag run against a given connection
 * source. The Integer constructor takes the shared connection from Common, builds the DAO and
 * refreshes the object for a nonzero id, rethrowing any failure unchecked; the other constructors
 * chain to it. Lookups return the first matching row or null, and only some of them skip rows
 * whose deleted flag is "y". Product.createProduct relies on findByNamePercentageDefault to reuse
 * a stored tax.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.TaxEntity;

public class Tax extends TaxEntity {

    /**
     * DAO used by insert, findById, updateRecord and deleteRecord; it is null when no shared
     * connection was available at construction.
     */
    private Dao<TaxEntity, Integer> mainDao;

    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Goes through this(0) to create the DAO without a query, then copies the tax fields and both
     * product collections.
     */
    public Tax(TaxEntity taxesEntity) {
        this(0);
        this.id = taxesEntity.getId();
        this.taxName = taxesEntity.getTaxName();
        this.taxPercentage = taxesEntity.getTaxPercentage();
        this.isDefaultTax = taxesEntity.isDefaultTax();
        this.deleted = taxesEntity.getDeleted();
        this.products = taxesEntity.getProducts();
        this.invoiceProducts = taxesEntity.getInvoiceProducts();
    }

    public Tax() {
        this(0);
    }

    /**
     * A nonzero id loads the row into this object through refresh; id 0 or null only sets up the
     * DAO. Errors are printed and rethrown unchecked.
     */
    public Tax(Integer id) {
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource, TaxEntity.class);
                if(id != null && id != 0){
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }
    
    /**
     * Rebuilds mainDao from the shared connection, rethrowing failures unchecked.
     */
    public void initDao(){
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } 
    }
    
    public void insert() throws Exception{
        mainDao.create(this);
    }
    
    public TaxEntity findById(Integer id) throws Exception{
        return mainDao.queryForId(id);
    }
    
    public void updateRecord() throws Exception{
        mainDao.update(this);
    }
    
    public void deleteRecord() throws Exception{
        mainDao.delete(this);
    }
    
    /**
     * Inserts with a DAO built from the passed connection, not the tax's own mainDao.
     */
    public static void createTax(JdbcConnectionSource connectionSource, Tax taxes) throws SBDaoException, SQLException {
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        taxesDao.create(taxes);
    }

    /**
     * The name is bound through a SelectArg and matched with LIKE, and the percentage is passed
     * straight into a LIKE test. The deleted flag is not checked, so soft-deleted taxes can be
     * returned.
     */
    public static TaxEntity findByNameAndPercentage(JdbcConnectionSource connectionSource, String name, BigDecimal percentage) throws SBDaoException, SQLException {
        SelectArg selectName = new SelectArg();
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().
                like("tax_name", selectName).
                and().like("tax_percentage", percentage).prepare();
        selectName.setValue(name);
        List<TaxEntity> list = taxesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * The name is matched with LIKE, and only rows whose deleted column is "n" qualify.
     */
    public static TaxEntity findByName(JdbcConnectionSource connectionSource, String name) throws SBDaoException, SQLException{
        SelectArg selectName = new SelectArg();
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().like("tax_name", selectName).and().like("deleted", "n").prepare();
        selectName.setValue(name);
        List<TaxEntity> list = taxesDao.query(pq);
        if(list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * All three conditions use exact equality and deleted is not checked. This is the match
     * Product.createProduct uses to swap an unsaved tax for a stored one.
     */
    public static TaxEntity findByNamePercentageDefault(JdbcConnectionSource connectionSource, String name, BigDecimal percentage, boolean defaultTax) throws SBDaoException, SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().eq("tax_name", selectArg).
                and().eq("tax_percentage", percentage).
                and().eq("is_default_tax", defaultTax).prepare();
        selectArg.setValue(name);
        List<TaxEntity> list = taxesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Returns any tax with this percentage, deleted or not; with several matches, the first row
     * returned wins.
     */
    public static TaxEntity findByPercentage(JdbcConnectionSource connectionSource, BigDecimal percentage) throws SBDaoException, SQLException{
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().eq("tax_percentage", percentage).prepare();
        List<TaxEntity> list = taxesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The row must be flagged deleted "y", so lookups that require "n", such as findByName and
     * findDefaultTax, never return it.
     */
    public static TaxEntity findNoneTax(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().eq("tax_percentage", BigDecimal.ZERO).and().eq("tax_name", "None").and().eq("deleted", "y").prepare();
        List<TaxEntity> list = taxesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Only non-deleted rows with the default flag set qualify; when several are flagged, the first
     * row returned wins.
     */
    public static TaxEntity findDefaultTax(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().eq("is_default_tax", true).and().eq("deleted", "n").prepare();
        List<TaxEntity> list = taxesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Uses multiplier 71, with null fields as 0 and isDefaultTax as 1 or 0; with id 3 the first
     * step is 71 * 7 + 3 = 500. Collections are left out.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + this.id;
        hash = 71 * hash + (this.taxName != null ? this.taxName.hashCode() : 0);
        hash = 71 * hash + (this.taxPercentage != null ? this.taxPercentage.hashCode() : 0);
        hash = 71 * hash + (this.isDefaultTax ? 1 : 0);
        hash = 71 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    /**
     * The exact class check means a Tax never equals a plain TaxEntity. taxPercentage uses
     * BigDecimal.equals, so 16 and 16.00 differ by scale. Collections and mainDao are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Tax other = (Tax) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.taxName == null) ? (other.taxName != null) : !this.taxName.equals(other.taxName)) {
            return false;
        }
        if (this.taxPercentage != other.taxPercentage && (this.taxPercentage == null || !this.taxPercentage.equals(other.taxPercentage))) {
            return false;
        }
        if(this.isDefaultTax != other.isDefaultTax){
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }

    public Dao<TaxEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<TaxEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
