/*
 * Wraps a company_details row with its own ORMLite DAO for single-object create, update and
 * delete. Static helpers build fresh DAOs from a passed source to insert, fetch by highest id,
 * load by id, or read the name and address columns through raw SQL. Unlike the sibling beans, the
 * id constructor and initDao rethrow failures as RuntimeException, so a failed DAO setup or load
 * stops construction. Constructors other than the id constructor chain to it with 0, so no row is
 * read.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.CompanyDetailsEntity;

public class CompanyDetails extends CompanyDetailsEntity {

    private Dao<CompanyDetailsEntity, Integer> mainDao;
    /**
     * Taken from Common.connection when the object is built; read by the id constructor, which
     * builds the DAO only when it is non-null.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Runs this(0) for the DAO, then copies every field, including state, currency, invoices and
     * details.
     */
    public CompanyDetails(CompanyDetailsEntity companyDetailsEntity) {
        this(0);
        id = companyDetailsEntity.getId();
        name = companyDetailsEntity.getName();
        address = companyDetailsEntity.getAddress();
        zip = companyDetailsEntity.getZip();
        city = companyDetailsEntity.getCity();
        email = companyDetailsEntity.getEmail();
        telephone = companyDetailsEntity.getTelephone();
        website = companyDetailsEntity.getWebsite();
        logo = companyDetailsEntity.getLogo();
        state = companyDetailsEntity.getState();
        currency = companyDetailsEntity.getCurrency();
        invoices = companyDetailsEntity.getInvoices();
        details = companyDetailsEntity.getDetails();
    }

    public CompanyDetails() {
        this(0);
    }

    /**
     * For an id other than null or 0, sets it and refreshes the fields from the row. Any exception
     * is printed and rethrown unchecked.
     */
    public CompanyDetails(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource,
                        CompanyDetailsEntity.class);
                if (id != null && id != 0) {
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
     * Rebuilds the DAO on the current Common.connection source; a failure is printed and rethrown
     * unchecked.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(),
                    CompanyDetailsEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void create() throws Exception {
        mainDao.create(this);
    }

    public CompanyDetailsEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * Inserts the bean as a new row through a DAO on the given source, leaving the bean's own
     * mainDao unused.
     */
    public static void save(JdbcConnectionSource connectionSource, CompanyDetails companyDetails)
            throws SBDaoException, SQLException {
        Dao<CompanyDetailsEntity, Integer> companyDetailsDao = DaoManager.createDao(connectionSource,
                CompanyDetailsEntity.class);
        companyDetailsDao.create(companyDetails);
    }

    /**
     * Sorts by id descending with a limit of 1, so the row with the highest id wins. Returns null
     * on an empty table.
     */
    public static CompanyDetails findLatest(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<CompanyDetailsEntity, Integer> companyDetailsDao = DaoManager
                .createDao(connectionSource, CompanyDetailsEntity.class);
        PreparedQuery<CompanyDetailsEntity> pq = companyDetailsDao
                .queryBuilder()
                .orderBy("id", false)
                .limit(1L)
                .prepare();
        List<CompanyDetailsEntity> list = companyDetailsDao.query(pq);
        if (list.size() > 0) {
            return new CompanyDetails(list.get(0));
        }
        return null;
    }

    /**
     * Raw query with no ORDER BY. Returns the first column of the last row returned, or null if
     * the table is empty.
     */
    public static String findLatestName(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<CompanyDetailsEntity, Integer> companyDetailsDao = DaoManager.createDao(connectionSource,
                CompanyDetailsEntity.class);
        GenericRawResults<String[]> queryRaw = companyDetailsDao.queryRaw("select name from company_details",
                new String[]{});
        List<String[]> results = queryRaw.getResults();
        if (results.size() > 0) {
            String[] row = results.get(results.size() - 1);
            return row[0];
        }
        return null;
    }

    /**
     * Each row holds address, website and the joined currency's symbol, matching cd.currency_id to
     * currencies.id. Company rows with no matching currency are not returned.
     */
    public static String[] findLatestAddressInfo(JdbcConnectionSource connectionSource)
            throws SBDaoException, SQLException {
        Dao<CompanyDetailsEntity, Integer> companyDetailsDao = DaoManager.createDao(connectionSource,
                CompanyDetailsEntity.class);
        GenericRawResults<String[]> queryRaw = companyDetailsDao
                .queryRaw("select cd.address,cd.website,c.currency_symbol from company_details cd inner join currencies c where cd.currency_id=c.id", new String[]{});
        List<String[]> results = queryRaw.getResults();
        // Takes the last row the join returns and gives back the whole three-value array. The
        // result is null when there are no rows.
        if (results.size() > 0) {
            return results.get(results.size() - 1);
        }
        return null;

    }

    /**
     * refresh returns the number of rows loaded; 0 means the id has no row. In that case, or when
     * id is null, the method returns null.
     */
    public static CompanyDetails loadById(final JdbcConnectionSource connectionSource,Integer id) throws Exception {
        Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        if(id!=null){
            CompanyDetails company = new CompanyDetails();
            company.setId(id);
            int rows = dao.refresh(company);
            if(rows!=0){
                return company;
            }
        }
        return null;
    }
    
    /**
     * Combines id and eleven fields with multiplier 71, nulls counting as 0, and leaves invoices
     * out. For example, id 4 with every field null starts at 3*71+4=217.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + this.id;
        hash = 71 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 71 * hash + (this.address != null ? this.address.hashCode() : 0);
        hash = 71 * hash + (this.zip != null ? this.zip.hashCode() : 0);
        hash = 71 * hash + (this.city != null ? this.city.hashCode() : 0);
        hash = 71 * hash + (this.email != null ? this.email.hashCode() : 0);
        hash = 71 * hash + (this.telephone != null ? this.telephone.hashCode() : 0);
        hash = 71 * hash + (this.website != null ? this.website.hashCode() : 0);
        hash = 71 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 71 * hash + (this.details != null ? this.details.hashCode() : 0);
        hash = 71 * hash + (this.state != null ? this.state.hashCode() : 0);
        hash = 71 * hash + (this.currency != null ? this.currency.hashCode() : 0);
        return hash;
    }

    /**
     * Checks the same fields as hashCode. state and currency match when they are the same
     * reference or equal by their own equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CompanyDetails other = (CompanyDetails) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.address == null) ? (other.address != null) : !this.address.equals(other.address)) {
            return false;
        }
        if ((this.zip == null) ? (other.zip != null) : !this.zip.equals(other.zip)) {
            return false;
        }
        if ((this.city == null) ? (other.city != null) : !this.city.equals(other.city)) {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email)) {
            return false;
        }
        if ((this.telephone == null) ? (other.telephone != null) : !this.telephone.equals(other.telephone)) {
            return false;
        }
        if ((this.website == null) ? (other.website != null) : !this.website.equals(other.website)) {
            return false;
        }
        if ((this.logo == null) ? (other.logo != null) : !this.logo.equals(other.logo)) {
            return false;
        }
        if ((this.details == null) ? (other.details != null) : !this.details.equals(other.details)) {
            return false;
        }
        if (this.state != other.state && (this.state == null || !this.state.equals(other.state))) {
            return false;
        }
        if (this.currency != other.currency && (this.currency == null || !this.currency.equals(other.currency))) {
            return false;
        }
        return true;
    }


    /**
     * Exposes the DAO so callers can share it or replace it with one on another source.
     */
    public Dao<CompanyDetailsEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<CompanyDetailsEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    
}
