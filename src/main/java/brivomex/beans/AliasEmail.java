/*
 * Maps an alias_email row (client id, alias, email) onto a bean that carries its own ORMLite DAO,
 * built from the shared Common.connection source. Every constructor chains to the id constructor,
 * which creates the DAO and loads a row only for a non-zero id. create, update and delete then
 * write the bean's current fields through that DAO. The static finder builds a separate DAO from
 * the connection it is given and returns a copy of the first match.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.AliasEmailEntity;

@DatabaseTable(
  tableName = "alias_email"
)
public class AliasEmail extends AliasEmailEntity {

    /**
     * Stays null when Common.connection supplies no source or DAO creation fails; the instance
     * methods below all need it.
     */
    private Dao<AliasEmailEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Chains to this(0) so a DAO exists without loading a row, then copies the entity's values.
     * The copied id decides which row a later update or delete hits.
     */
    public AliasEmail(final AliasEmailEntity aliasEmail) {
        this(0);
        id = aliasEmail.getId();
        clientId = new Integer(aliasEmail.getClientId());
        alias = new String(aliasEmail.getAlias());
        email = new String(aliasEmail.getEmail());
    }

    public AliasEmail(Integer clientId,String alias, String email) {
        this(0);
        this.clientId = clientId;
        this.alias = alias;
        this.email = email;
    }

    public AliasEmail() {
        this(0);
    }


    /**
     * For an id other than null or 0, the id is set and refresh overwrites the fields from that
     * row. Errors are only printed, so the bean may come back partly set.
     */
    public AliasEmail(Integer id) {
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource,
                        AliasEmailEntity.class);
                if(id!=null && id!=0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void create() throws Exception {
        mainDao.create(this);
    }

    public AliasEmailEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * Returns a copy of the first row matching both client id and alias, or null when none match.
     * The alias is bound through a SelectArg whose value is set after prepare and before the query
     * runs.
     */
    public static AliasEmail findByClientAndAlias(final SBConnection connection,int clientId, String alias) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<AliasEmailEntity, Integer> aliasDao = DaoManager.createDao(connection.getConnection(),
                AliasEmailEntity.class);
        PreparedQuery<AliasEmailEntity> pq = aliasDao
                .queryBuilder()
                .where()
                .eq("client_id", clientId)
                .and()
                .eq("alias", selectArg)
                .prepare();
        selectArg.setValue(alias);
        List<AliasEmailEntity> list = aliasDao.query(pq);
        if (list != null && list.size() > 0) {
            return new AliasEmail(list.get(0));
        }
        return null;
    }

    /**
     * Folds id, client id, alias and email with multiplier 53, counting nulls as 0. For example,
     * id 2 with every other field null gives 7*53+2=373, then 19769, 1047757 and 55531121; these
     * are the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.id;
        hash = 53 * hash + (this.clientId != null ? this.clientId.hashCode() : 0);
        hash = 53 * hash + (this.alias != null ? this.alias.hashCode() : 0);
        hash = 53 * hash + (this.email != null ? this.email.hashCode() : 0);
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
        final AliasEmail other = (AliasEmail) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.clientId != other.clientId && (this.clientId == null || !this.clientId.equals(other.clientId))) {
            return false;
        }
        if ((this.alias == null) ? (other.alias != null) : !this.alias.equals(other.alias)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }
        return true;
    }


}
