/*
 * Extends the FacturiStornate entity with its own ORMLite DAO so an instance can load and persist
 * its row. The Integer constructor creates the DAO from the shared connection and, for a non-zero
 * id, refreshes facturaId, dataStornarii, valoare1 and valoare2 from the database. The no-argument
 * constructor delegates to it with 0.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.FacturiStornateEntity;

public class FacturiStornate extends FacturiStornateEntity {

    private Dao<FacturiStornateEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * This constructor does not go through the Integer constructor, so mainDao stays null. initDao
     * or setMainDao must run before insert, findById, update or delete.
     */
    public FacturiStornate(FacturiStornateEntity facturiStornate) {
        
        this.id = facturiStornate.getId();
        this.facturaId = facturiStornate.getFacturaId();
        this.dataStornarii = facturiStornate.getDataStornarii();
        this.valoare1 = facturiStornate.getValoare1();
        this.valoare2 = facturiStornate.getValoare2();        
    }

    public FacturiStornate() {
        this(0);
    }

    /**
     * A non-zero id is set and refreshed from its row; any failure is printed and rethrown
     * unchecked.
     */
    public FacturiStornate(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);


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

    /**
     * Builds the DAO from the connection available at call time, which also serves instances made
     * by the copying constructor.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), FacturiStornateEntity.class);
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new RuntimeException(exc);
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    public FacturiStornateEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    public Dao<FacturiStornateEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<FacturiStornateEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
