/*
 * Persists a single payment through ORMLite. Each instance creates its own DAO from the shared
 * connection when it is built, or later through initDao, and insert, update, delete and queryById
 * all use it, so it must exist before those calls. Building with a non-zero id loads that row into
 * the object.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.PaymentEntity;

public class Payment  extends PaymentEntity
{
    private Dao<PaymentEntity, Integer> dao;
    /**
     * Read from Common before the constructor body runs, so the constructor can test it.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();
    
    /**
     * this(0) creates the DAO without a query; then each persisted field is copied from pp.
     */
    public Payment(PaymentEntity pp)
    {
        this(0);
        this.id = pp.getId();
        this.amount = pp.getAmount();
        this.type = pp.getType();
        this.note = pp.getNote();
        this.payDate = pp.getPayDate();
        this.deleted = pp.getDeleted();
    }
    
    public Payment()
    {
        this(0);
    }
    
    /**
     * Null or 0 gives an empty bean; any other id is loaded by refresh. A null connection leaves
     * the DAO null; errors are printed and rethrown unchecked.
     */
    public Payment(Integer id)
    {
        if(connection != null)
        {
            try
            {
                dao = DaoManager.createDao(connection, PaymentEntity.class);
                if(id!=null && id!=0)
                {
                    this.setId(id);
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
     * Rebuilds the DAO from the current shared connection, for beans whose DAO is still null.
     */
    public void initDao()
    {
        try { dao = DaoManager.createDao(Common.connection.getConnection(), PaymentEntity.class); 
        } catch (Exception e) 
        { e.printStackTrace(); throw new RuntimeException(e); }
    }
    
    public void insert() throws Exception
    {
        dao.create(this);
    }
    
    public PaymentEntity queryById(Integer id) throws Exception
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
    
    @Override
    public int hashCode() {
        // Uses the six fields equals compares, with multiplier 43; the DAO and connection are left
        // out.
        int hash = 3;
        hash = 43 * hash + this.id;
        hash = 43 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 43 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 43 * hash + (this.note != null ? this.note.hashCode() : 0);
        hash = 43 * hash + (this.payDate != null ? this.payDate.hashCode() : 0);
        hash = 43 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass keeps a plain PaymentEntity from ever equalling a Payment.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Payment other = (Payment) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        if ((this.note == null) ? (other.note != null) : !this.note.equals(other.note)) {
            return false;
        }
        if (this.payDate != other.payDate && (this.payDate == null || !this.payDate.equals(other.payDate))) {
            return false;
        }
        if (this.deleted == null ? other.deleted != null : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }

}
