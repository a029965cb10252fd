/*
 * Wraps the location entity (state, county, city, country) with its own ORMLite DAO for loading,
 * saving, updating and deleting its row. Static helpers do similar work against a connection
 * source passed in. Instances built through the Integer constructor get their DAO from the shared
 * connection in Common and are refreshed from the database for a nonzero id. The copying
 * constructor reuses that path with id 0 and then copies the entity's fields and related
 * collections. The lookups match columns with LIKE and return the first row or null, and
 * findOrCreate combines one lookup with wrapping.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.StateEntity;

public class State extends StateEntity  {

    /**
     * DAO for the instance methods. It stays null if the connection is missing or DAO creation
     * fails, and insert, findById, updateRecord and deleteRecord then cannot work.
     */
    private Dao<StateEntity, Integer> mainDao;

    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Chaining to this(0) creates the DAO without a query. The location fields, company details
     * and the four client and invoice collections are then copied over.
     */
    public State(StateEntity statesEntity){
        this(0);
        this.id = statesEntity.getId();
        this.state = statesEntity.getState();
        this.county = statesEntity.getCounty();
        this.city = statesEntity.getCity();
        this.country = statesEntity.getCountry();
        this.companyDetails = statesEntity.getCompanyDetails();
        this.clientsBillingState = statesEntity.getClientsBillingState();
        this.clientsShippingState = statesEntity.getClientsShippingState();
        this.invoicesBillingState = statesEntity.getInvoicesBillingState();
        this.invoicesShippingState = statesEntity.getInvoicesShippingState();
    }
    
    public State(){
        this(0);
    }
    
    /**
     * A nonzero id reloads this object from its row. Failures are only printed, not rethrown, so
     * the object can come back with no DAO or with its fields not loaded.
     */
    public State(Integer id) {
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource, StateEntity.class);
                if(id != null && id != 0){
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Rebuilds mainDao from the shared connection. On failure the error is printed and mainDao
     * keeps its previous value.
     */
    public void initDao(){
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(), StateEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
    }
    
    public void insert() throws Exception{
        mainDao.create(this);
    }
    
    public StateEntity findById(Integer id) throws Exception{
        return mainDao.queryForId(id);
    }
    
    public void updateRecord() throws Exception{
        mainDao.update(this);
    }
    
    public void deleteRecord() throws Exception{
        mainDao.delete(this);
    }

    /**
     * The lookup ignores country. Nothing is written here: with no match, the given entity is
     * wrapped as it is, keeping whatever id it already has. Saving is left to the caller, for
     * instance through createState.
     */
    public static State findOrCreate(JdbcConnectionSource connectionSource, StateEntity state) throws SBDaoException, SQLException{
        StateEntity existing = findByLocation(connectionSource, state.getState(), state.getCounty(), state.getCity());
        if(existing == null)
            return new State(state);
        return new State(existing);
    }
    
    /**
     * Inserts through a DAO built from the given connection rather than the state's own mainDao.
     */
    public static void createState(JdbcConnectionSource connectionSource, State state) throws SBDaoException, SQLException {
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        stateDao.create(state);
    }
    
    /**
     * Updates the row whose id the state carries, using a DAO built from the given connection.
     */
    public static void updateState(JdbcConnectionSource connectionSource, State state) throws SBDaoException, SQLException{
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        stateDao.update(state);
    }
    
    /**
     * All three columns use LIKE, so wildcards in the arguments widen the match. Country is not
     * compared, so among same-named places in different countries the first row wins. Returns the
     * raw entity, not a wrapped State.
     */
    public static StateEntity findByLocation(JdbcConnectionSource connectionSource, String state, String county, String city) throws SBDaoException, SQLException{
        SelectArg selectState = new SelectArg();
        SelectArg selectCounty = new SelectArg();
        SelectArg selectCity = new SelectArg();
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        PreparedQuery<StateEntity> pq = stateDao.queryBuilder().where().
                like("state", selectState).
                and().
                like("county", selectCounty).
                and().
                like("city",selectCity).
                prepare();
        // Each SelectArg is tied to its own column by object, so the order of these setValue calls
        // does not matter.
        selectState.setValue(state);
        selectCity.setValue(city);
        selectCounty.setValue(county);
        
        List<StateEntity> list = stateDao.query(pq);
        if(list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    /**
     * Adds country to the LIKE match and wraps the first row in a State with its own DAO; returns
     * null when nothing matches.
     */
    public static State findByFullLocation(JdbcConnectionSource connectionSource, String state, String county, String city, String country) throws SBDaoException, SQLException {
        SelectArg selectState = new SelectArg();
        SelectArg selectCounty = new SelectArg();
        SelectArg selectCity = new SelectArg();
        SelectArg selectCountry = new SelectArg();
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        PreparedQuery<StateEntity> pq = stateDao.queryBuilder().where().
                like("state", selectState).
                and().
                like("county", selectCounty).
                and().
                like("city", selectCity).
                and().
                like("country", selectCountry).
                prepare();
        selectState.setValue(state);
        selectCity.setValue(city);
        selectCounty.setValue(county);
        selectCountry.setValue(country);
        List<StateEntity> list = stateDao.query(pq);
        if (list.size() > 0) {
            return new State(list.get(0));
        }
        return null;
    }

    /**
     * County is left out of the match; state, city and country all go through LIKE, and the first
     * row is wrapped.
     */
    public static State findByCityCountry(JdbcConnectionSource connectionSource, String state, String city, String country) throws SBDaoException, SQLException {
        SelectArg selectState = new SelectArg();
        SelectArg selectCity = new SelectArg();
        SelectArg selectCountry = new SelectArg();
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        PreparedQuery<StateEntity> pq = stateDao.queryBuilder().where().
                like("state", selectState).
                and().
                like("city", selectCity).
                and().
                like("country", selectCountry).
                prepare();

        selectState.setValue(state);
        selectCity.setValue(city);
        selectCountry.setValue(country);
        List<StateEntity> list = stateDao.query(pq);
        if (list.size() > 0) {
            return new State(list.get(0));
        }
        return null;
    }

    /**
     * Uses multiplier 79 over id and the four location strings, with null as 0; id 2 gives 79 * 7
     * + 2 = 555 before the strings are added. Related collections are not included.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.state != null ? this.state.hashCode() : 0);
        hash = 79 * hash + (this.county != null ? this.county.hashCode() : 0);
        hash = 79 * hash + (this.city != null ? this.city.hashCode() : 0);
        hash = 79 * hash + (this.country != null ? this.country.hashCode() : 0);
        return hash;
    }

    /**
     * Exact class check, then id and the four strings. Collections, company details and mainDao
     * are ignored, so two States loaded from the same unchanged row compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final State other = (State) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.state == null) ? (other.state != null) : !this.state.equals(other.state)) {
            return false;
        }
        if ((this.county == null) ? (other.county != null) : !this.county.equals(other.county)) {
            return false;
        }
        if ((this.city == null) ? (other.city != null) : !this.city.equals(other.city)) {
            return false;
        }
        if ((this.country == null) ? (other.country != null) : !this.country.equals(other.country)) {
            return false;
        }
        return true;
    }

    public Dao<StateEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<StateEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
