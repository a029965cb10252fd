/*
 * Extends the currency entity with its own ORMLite DAO, so an instance can load, insert, update
 * and delete its own row. Every constructor goes through the Integer constructor. That constructor
 * builds the DAO from the shared connection and, for a non-zero id, refreshes the fields from the
 * database. Static helpers build a fresh DAO from a caller-supplied connection source. They insert
 * a currency or find one by name or code, wrapping the first match in a new instance.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.CurrencyEntity;

public class Currency extends CurrencyEntity {

    /**
     * Stays null if the shared connection was null at construction, so the instance methods need
     * initDao or setMainDao first.
     */
    private Dao<CurrencyEntity, Integer> mainDao;
    /**
     * Read once per instance during field initialization, before any constructor body runs.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Currency(CurrencyEntity currenciesEntity) {
        // Passing 0 creates the DAO but skips the refresh, so the fields set below come only from
        // the given entity.
        this(0);
        this.id = currenciesEntity.getId();
        this.currencySymbol = currenciesEntity.getCurrencySymbol();
        this.currencyName = currenciesEntity.getCurrencyName();
        this.isUsed = currenciesEntity.isUsed();
        this.symbol = currenciesEntity.getSymbol();
    }

    public Currency() {
        this(0);
    }

    /**
     * A null or zero id gives an empty bean; any other id is set and refreshed from its row.
     * Errors are printed and rethrown unchecked.
     */
    public Currency(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);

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
     * Rebuilds the DAO from the connection current at call time, which may differ from the one
     * captured in the field.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), CurrencyEntity.class);
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new RuntimeException(exc);
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    public CurrencyEntity findById(Integer currencyID) throws Exception {
        return mainDao.queryForId(currencyID);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    public static void insertCurrency(JdbcConnectionSource connectionSource, Currency currencies) throws SBDaoException, SQLException {
        Dao<CurrencyEntity, Integer> currenciesDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
        currenciesDao.create(currencies);
    }

    public static Currency findByName(JdbcConnectionSource connectionSource, String name) throws SBDaoException, SQLException {
        // The query is prepared with this placeholder and the name is bound afterwards, so the
        // value goes in as a statement parameter.
        SelectArg selectArg = new SelectArg();

        Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
        PreparedQuery<CurrencyEntity> prepare = currencyDao.queryBuilder().where()
                .eq("currency_name", selectArg)
                .prepare();

        selectArg.setValue(name);

        List<CurrencyEntity> query = currencyDao.query(prepare);

        // Only the first row is used when several share a name; an empty result gives null.
        if (query.size() > 0) {
            return new Currency(query.get(0));
        }

        return null;
    }

    /**
     * Same lookup as findByName but on currency_symbol, and it accepts any ConnectionSource.
     */
    public static Currency findByCode(ConnectionSource connectionSource, String code) throws SBDaoException, SQLException {
        SelectArg selectArg = new SelectArg();

        Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
        PreparedQuery<CurrencyEntity> prepare = currencyDao.queryBuilder().where()
                .eq("currency_symbol", selectArg)
                .prepare();

        selectArg.setValue(code);

        List<CurrencyEntity> query = currencyDao.query(prepare);

        if (query.size() > 0) {
            return new Currency(query.get(0));
        }

        return null;
    }

    @Override
    public int hashCode() {
        // Seed 5, multiplier 31, null strings count 0 and isUsed counts 1 or 0. For id 2, all
        // strings null and isUsed false, the steps give 157, 4867, 150877, 4677187, 144992797.
        int hash = 5;
        hash = 31 * hash + id;
        hash = 31 * hash + (currencySymbol != null ? currencySymbol.hashCode() : 0);
        hash = 31 * hash + (currencyName != null ? currencyName.hashCode() : 0);
        hash = 31 * hash + (isUsed ? 1 : 0);
        hash = 31 * hash + (symbol != null ? symbol.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a plain CurrencyEntity never equals a Currency, even with
        // identical columns.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Currency other = (Currency) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.currencySymbol == null) ? (other.currencySymbol != null) : !this.currencySymbol.equals(other.currencySymbol)) {
            return false;
        }
        if ((this.currencyName == null) ? (other.currencyName != null) : !this.currencyName.equals(other.currencyName)) {
            return false;
        }
        if (this.isUsed != other.isUsed) {
            return false;
        }
        if ((this.symbol == null) ? (other.symbol != null) : !this.symbol.equals(other.symbol)) {
            return false;
        }
        return true;
    }

    public Dao<CurrencyEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<CurrencyEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
