/*
 * Stores key/value settings grouped under a numeric config id, with an ORMLite DAO on each bean
 * for single-row create, update and delete. The static helpers treat the highest config_id as the
 * current group. saveValue updates the key within that group or inserts it there, while findValue
 * reads a key from whichever group it is given. Each static helper builds its own DAO from the
 * source passed in.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.ConfigEntity;

public class Config extends ConfigEntity {

    private Dao<ConfigEntity, Integer>  mainDao;

    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies the entity's fields without chaining to this(0), so mainDao stays null until initDao
     * or setMainDao sets it.
     */
    public Config(ConfigEntity configEntity) {
        id = configEntity.getId();
        configId = configEntity.getConfigId();
        key = configEntity.getKey();
        value = configEntity.getValue();
    }

    public Config() {
        this(0);
    }

    /**
     * For an id other than null or 0, sets it and refreshes the fields from the row. Failures are
     * printed and rethrown unchecked.
     */
    public Config(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource,
                        ConfigEntity.class);
                if(id!=null && id!=0) {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    public void initDao(){
        try {
           mainDao = DaoManager.createDao(Common.connection.getConnection(),
                    ConfigEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void create() throws Exception {
        mainDao.create(this);
    }

    public ConfigEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    public Dao<ConfigEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<ConfigEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
    
    /**
     * Orders by config_id descending with a limit of 1. Rows with config ids 1, 1 and 2 give 2,
     * and an empty table gives 1.
     */
    public static int findLatestConfigId(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource,
                ConfigEntity.class);        
        PreparedQuery<ConfigEntity> pq = configDao
                .queryBuilder()
                .orderBy("config_id", false)
                .limit(1L)
                .prepare();
        ConfigEntity config = configDao.queryForFirst(pq);
        if (config != null) {
            return config.getConfigId();
        }
        return 1;
    }
    
    /**
     * Returns the value of the first row in that group with the key, bound as a SelectArg. The
     * result is null when the key is absent and also when the stored value is null.
     */
    public static String findValue(JdbcConnectionSource connectionSource,int configId,String key) throws SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource,
                ConfigEntity.class);        
        PreparedQuery<ConfigEntity> pq = configDao
                .queryBuilder()
                .where()
                .eq("config_id", configId)
                .and()
                .eq("key", selectArg)
                .prepare();
        selectArg.setValue(key);
        ConfigEntity config = configDao.queryForFirst(pq);
        if (config != null) {
            return config.getValue();
        }
        return null;
    }

    /**
     * Looks up the current group first, which is 1 on an empty table. It then changes the value on
     * the first row with the key, or inserts a new row in that group when none exists.
     */
    public static void saveValue(JdbcConnectionSource connectionSource, String key,String value) throws SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource,
                ConfigEntity.class);                
        int configId = findLatestConfigId(connectionSource);
        PreparedQuery<ConfigEntity> pq = configDao
                .queryBuilder()
                .where()
                .eq("config_id", configId)
                .and()
                .eq("key", selectArg)
                .prepare();
        selectArg.setValue(key);
        ConfigEntity config = configDao.queryForFirst(pq);
        if(config!=null){
            config.setValue(value);
            configDao.update(config);
        }
        else{
            config = new ConfigEntity(configId,key,value);
            configDao.create(config);
        }
    }
    
    /**
     * Combines id, config id, key and value with multiplier 41, nulls counting as 0; id 3 with the
     * rest null starts at 7*41+3=290.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + this.id;
        hash = 41 * hash + (this.configId != null ? this.configId.hashCode() : 0);
        hash = 41 * hash + (this.key != null ? this.key.hashCode() : 0);
        hash = 41 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }

    /**
     * Compares the same four fields as hashCode, treating a null config id as equal only to
     * another null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Config other = (Config) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.configId != other.configId && (this.configId == null || !this.configId.equals(other.configId))) {
            return false;
        }
        if ((this.key == null) ? (other.key != null) : !this.key.equals(other.key)) {
            return false;
        }
        if ((this.value == null) ? (other.value != null) : !this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    
}
