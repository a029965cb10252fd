/*
 * Wraps a client row with its own ORMLite DAO for single-object create, update and delete. Static
 * helpers each build a fresh DAO from a passed connection source to insert, find by name,
 * hard-delete, or flag rows as deleted. The id constructor opens the DAO from Common.connection
 * and, for a non-zero id, loads that row; the other constructors chain to it with 0. Before
 * inserting, save passes any billing or shipping state with a non-positive id through
 * State.findOrCreate. The deleted flag is written as y or n.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ClientEntity;
import brivomex.entities.StateEntity;

public class Client extends ClientEntity {

    private Dao<ClientEntity, Integer> mainDao;

    /**
     * Field initializers run before the constructor body, so the id constructor can already use
     * this source.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();


    /**
     * Runs this(0) first so the copy has a DAO but no loaded row, then takes every field,
     * including both states and invoices, from the entity.
     */
    public Client(ClientEntity clientsEntity) {
        this(0);
        id = clientsEntity.getId();
        name = clientsEntity.getName();
        code = clientsEntity.getCode();
        email = clientsEntity.getEmail();
        telephone = clientsEntity.getTelephone();
        contact = clientsEntity.getContact();
        billingAddress = clientsEntity.getBillingAddress();
        billingZip = clientsEntity.getBillingZip();
        billingCity = clientsEntity.getBillingCity();
        shippingAddress = clientsEntity.getShippingAddress();
        shippingZip = clientsEntity.getShippingZip();
        shippingCity = clientsEntity.getShippingCity();
        billingState = clientsEntity.getBillingState();
        shippingState = clientsEntity.getShippingState();
        details = clientsEntity.getDetails();
        deleted = clientsEntity.getDeleted();
        invoices = clientsEntity.getInvoices();
    }

    public Client() {
         this(0);
    }

    /**
     * When the source exists, builds the DAO and, for an id other than null or 0, refreshes the
     * fields from that row. Errors are printed, not thrown, leaving mainDao or the fields unset.
     */
    public Client(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource,
                        ClientEntity.class);
                if(id!=null && id!=0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives a bean a DAO on the current Common.connection source, e.g. after setMainDao(null) or
     * if construction failed. Failures are only printed.
     */
    public void initDao(){
        try {
           mainDao = DaoManager.createDao(Common.connection.getConnection(),
                    ClientEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        mainDao.create(this);
    }
    
    public ClientEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * Writes y or n into the deleted column of the row with this bean's id, through a new DAO. The
     * in-memory deleted field and all other columns are left unchanged.
     */
    public void setDeleted(boolean deleted) throws SQLException {
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource,
                ClientEntity.class);
        UpdateBuilder<ClientEntity, Integer> updateBuilder = clientDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", deleted?"y":"n");

        updateBuilder.where().eq("id", this.id);
        updateBuilder.update();
    }

    /**
     * Both states must be non-null, since their ids are read. A state whose id is 0 or negative is
     * replaced by what State.findOrCreate returns before the insert. The same client instance is
     * returned.
     */
    public static Client save(JdbcConnectionSource connectionSource, Client client) throws SBDaoException, SQLException {
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        StateEntity bState = client.getBillingState();
        StateEntity sState = client.getShippingState();
        if(bState.getId() <= 0)
            client.setBillingState(State.findOrCreate(connectionSource, bState));
        if(sState.getId() <= 0)
            client.setShippingState(State.findOrCreate(connectionSource, sState));
        clientDao.create(client);
        return client;
    }

    /**
     * Returns a copy of the first row whose name equals the given one, or null. The name is bound
     * as a SelectArg value after prepare.
     */
    public static Client findByName(JdbcConnectionSource connectionSource, String name)
            throws SBDaoException, SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        PreparedQuery<ClientEntity> prepare = clientDao
                .queryBuilder()
                .where()
                    .eq("name", selectArg)
                .prepare();
        selectArg.setValue(name);
        List<ClientEntity> query = clientDao.query(prepare);
        if (query.size() > 0) {
            return new Client(query.get(0));
        } 
        return null;
    }

    /**
     * Removes the row outright; compare setDeletedById, which only flags it.
     */
    public static void deleteById(JdbcConnectionSource connectionSource,int id) throws SQLException {
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        DeleteBuilder<ClientEntity, Integer> deleteBuilder = clientDao.deleteBuilder();
        deleteBuilder.where().eq("id", id);
        PreparedDelete<ClientEntity> delete = deleteBuilder.prepare();
        clientDao.delete(delete);        
    }

    /**
     * Same update as setDeleted but for any id. An id with no matching row changes nothing.
     */
    public static void setDeletedById(JdbcConnectionSource connectionSource, int id,boolean deleted) throws SQLException {
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        UpdateBuilder<ClientEntity, Integer> updateBuilder = clientDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", deleted?"y":"n");
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
    }

    /**
     * Mixes id and fifteen fields with multiplier 83, nulls counting as 0, and leaves invoices
     * out, as equals does. For example, id 1 with every field null starts at 5*83+1=416.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 83 * hash + this.id;
        hash = 83 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 83 * hash + (this.code != null ? this.code.hashCode() : 0);
        hash = 83 * hash + (this.email != null ? this.email.hashCode() : 0);
        hash = 83 * hash + (this.telephone != null ? this.telephone.hashCode() : 0);
        hash = 83 * hash + (this.contact != null ? this.contact.hashCode() : 0);
        hash = 83 * hash + (this.billingAddress != null ? this.billingAddress.hashCode() : 0);
        hash = 83 * hash + (this.billingZip != null ? this.billingZip.hashCode() : 0);
        hash = 83 * hash + (this.billingCity != null ? this.billingCity.hashCode() : 0);
        hash = 83 * hash + (this.shippingAddress != null ? this.shippingAddress.hashCode() : 0);
        hash = 83 * hash + (this.shippingZip != null ? this.shippingZip.hashCode() : 0);
        hash = 83 * hash + (this.shippingCity != null ? this.shippingCity.hashCode() : 0);
        hash = 83 * hash + (this.billingState != null ? this.billingState.hashCode() : 0);
        hash = 83 * hash + (this.shippingState != null ? this.shippingState.hashCode() : 0);
        hash = 83 * hash + (this.details != null ? this.details.hashCode() : 0);
        hash = 83 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    /**
     * Compares the same fields as hashCode. States match when they are the same reference or equal
     * by their own equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Client other = (Client) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.code == null) ? (other.code != null) : !this.code.equals(other.code)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }
        if ((this.telephone == null) ? (other.telephone != null) : !this.telephone.equals(other.telephone)) {
            return false;
        }
        if ((this.contact == null) ? (other.contact != null) : !this.contact.equals(other.contact)) {
            return false;
        }
        if ((this.billingAddress == null) ? (other.billingAddress != null) : !this.billingAddress.equals(other.billingAddress)) {
            return false;
        }
        if ((this.billingZip == null) ? (other.billingZip != null) : !this.billingZip.equals(other.billingZip)) {
            return false;
        }
        if ((this.billingCity == null) ? (other.billingCity != null) : !this.billingCity.equals(other.billingCity)) {
            return false;
        }
        if ((this.shippingAddress == null) ? (other.shippingAddress != null) : !this.shippingAddress.equals(other.shippingAddress)) {
            return false;
        }
        if ((this.shippingZip == null) ? (other.shippingZip != null) : !this.shippingZip.equals(other.shippingZip)) {
            return false;
        }
        if ((this.shippingCity == null) ? (other.shippingCity != null) : !this.shippingCity.equals(other.shippingCity)) {
            return false;
        }
        if (this.billingState != other.billingState && (this.billingState == null || !this.billingState.equals(other.billingState))) {
            return false;
        }
        if (this.shippingState != other.shippingState && (this.shippingState == null || !this.shippingState.equals(other.shippingState))) {
            return false;
        }
        if ((this.details == null) ? (other.details != null) : !this.details.equals(other.details)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }        
        return true;
    }

    /**
     * Exposes the DAO so callers can share it or replace it with one on another source.
     */
    public Dao<ClientEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<ClientEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    
}
