/*
 * Stores page formats through ORMLite and looks them up by format text. Instances hold their own
 * DAO, created when the object is built or by initDao, or set with setMainDao, and the instance
 * methods insert, update, delete and query through it. The static methods build a DAO from the
 * given connection source for each call, so they work without an instance.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.PageSizeEntity;

public class PageSize extends PageSizeEntity
{
    /**
     * Fixed ids and format strings for the two page sizes; findByFormat matches on the format
     * column.
     */
    public static int A4_ID = 1;
    public static int LETTER_ID = 2;
    
    public static String A4_FORMAT = "A4";
    public static String LETTER_FORMAT = "LETTER";
    private Dao<PageSizeEntity, Integer> dao;
    /**
     * Read from Common at creation time, before any constructor body runs.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();
    
    /**
     * this(0) prepares the DAO; then the id and format are copied.
     */
    public PageSize(PageSizeEntity pageSizeEntity)
    {
        this(0);
        
        this.id = pageSizeEntity.getId();
        this.format = pageSizeEntity.getFormat();
    }
    
    public PageSize()
    {
        this(0);
    }
    
    /**
     * Null or 0 gives an empty bean; any other id is loaded by refresh. A null connection leaves
     * the DAO null; failures are printed and rethrown unchecked.
     */
    public PageSize(Integer id)
    {
        if(connection != null)
        {
            try
            {
                dao = DaoManager.createDao(connection, PageSizeEntity.class);
                
                if(id != null && id!=0)
                {
                    setId(id);
                    dao.refresh(this);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
    
    
    /**
     * Rebuilds the DAO from the current shared connection.
     */
    public void initDao()
    {
        try { dao = DaoManager.createDao(Common.connection.getConnection(), PageSizeEntity.class); 
        } catch (Exception e) 
        { e.printStackTrace(); throw new RuntimeException(e); }
    }
    
    public void insert() throws Exception
    {
        dao.create(this);
    }
    
    public PageSizeEntity queryById(Integer id) throws Exception
    {
        return dao.queryForId(id);
    }
    
    public void update() throws Exception
    {
        dao.update(this);
    }
    
    public void delete() throws Exception
    {
        dao.delete(this);
    }
    
    public static PageSize findByFormat(JdbcConnectionSource connectionSource, String format) throws SBDaoException, SQLException
    {
        
        Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
        // LIKE treats % and _ in format as wildcards; text without them must match the whole
        // column value.
        PreparedQuery<PageSizeEntity> pq = psDao.queryBuilder().where().like("format", format).prepare();
        List<PageSizeEntity> list = psDao.query(pq);
        
        // Returns the first match as a PageSize bean, or null when nothing matches.
        if(list.size() > 0)
        {
            return new PageSize(list.get(0));
        }
        
        return null;
    }
    
    public static List<PageSizeEntity> findAll(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
                
        // Returns the raw entities, not PageSize beans.
        return psDao.queryForAll(); 
   }
    

    /**
     * Accepts any ConnectionSource; SQL errors are printed and rethrown unchecked.
     */
    public static void addPageSize(ConnectionSource connectionSource, PageSizeEntity pse)
    {
        try
        {
            Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
            
            psDao.create(pse);
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    
    
    /**
     * @return the mainDao
     */
    public Dao<PageSizeEntity, Integer> getMainDao() {
        return dao;
    }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<PageSizeEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    @Override
    public int hashCode() {
        // Combines id and format with multiplier 71, the fields equals compares.
        int hash = 5;
        hash = 71 * hash + this.id;
        hash = 71 * hash + (this.format != null ? this.format.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass keeps a plain PageSizeEntity from ever equalling a PageSize.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PageSize other = (PageSize) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.format == null) ? (other.format != null) : !this.format.equals(other.format)) {
            return false;
        }
        return true;
    }
}
