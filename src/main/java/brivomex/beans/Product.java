/*
 * Wraps the product entity with its own ORMLite DAO, so an instance can load, save, update, delete
 * or soft-delete its own row. Static helpers do the same work against a connection source passed
 * in. Constructors that chain to the Integer constructor take the shared connection from Common
 * and build the DAO, refreshing from the database when the id is nonzero. The field-setting
 * constructors leave the DAO unset, so initDao or setMainDao must run before the instance methods.
 * Soft deletion writes "y" or "n" to the deleted column, and the name lookups return only rows
 * marked "n".
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;

public class Product extends ProductEntity {

    /**
     * DAO for insert, findById, updateRecord and deleteRecord. It is null until the Integer
     * constructor, initDao or setMainDao sets it, so those methods need it set first.
     */
    private Dao<ProductEntity,Integer> mainDao;

    /**
     * Field initializers run after the superclass constructor and before the rest of any
     * constructor body, so this is already set when the Integer constructor tests it for null.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Chaining to this(0) builds the DAO without querying the database. The listed fields and the
     * invoice product collection are then copied from the given entity.
     */
    public Product(ProductEntity productsEntity){
        this(0);
        this.id = productsEntity.getId();
        this.name = productsEntity.getName();
        this.description = productsEntity.getDescription();
        this.measuringUnit = productsEntity.getMeasuringUnit();
        this.price = productsEntity.getPrice();
        this.hasTaxIncluded = productsEntity.isHasTaxIncluded();
        this.tax = productsEntity.getTax();
        this.deleted = productsEntity.getDeleted();
        this.invoiceProducts = productsEntity.getInvoiceProducts();
    }

    public Product(){
        this(0);
    }

    public Product(String name, BigDecimal price, boolean hasTaxIncluded) {
        super(name, price, hasTaxIncluded);
    }

    public Product(String name, String description, String measuringUnit, BigDecimal price, boolean hasTaxIncluded, TaxEntity tax) {

        super(name, description, measuringUnit, price, hasTaxIncluded, tax);
    }

    public Product(int id, String name, String description, String measuringUnit, BigDecimal price, boolean hasTaxIncluded, TaxEntity tax) {
        super(id, name, description, measuringUnit, price, hasTaxIncluded, tax);
    }

    /**
     * With a nonzero id, refresh reloads this object's fields from the row with that id; id 0 or
     * null only sets up the DAO. With no connection neither happens and mainDao stays null. Any
     * failure is printed and rethrown unchecked, so construction fails instead of returning a
     * half-loaded product.
     */
    public Product(Integer id) {
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource, ProductEntity.class);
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
    
    public void insert() throws Exception{
        mainDao.create(this);
    }
    
    /**
     * Returns a separate entity, or null when no row has the id; this object is not changed.
     */
    public ProductEntity findById(Integer id) throws Exception{
        return mainDao.queryForId(id);
    }
    
    public void updateRecord() throws Exception{
        mainDao.update(this);
    }
    
    public void deleteRecord() throws Exception{
        mainDao.delete(this);
    }
    
    /**
     * Builds its own DAO from the shared connection instead of using mainDao, so it also works on
     * instances made without one. Only the row's deleted column changes; this object's deleted
     * field keeps its old value.
     */
    public void markDeleted(boolean deleted) throws SQLException{
        Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
        UpdateBuilder<ProductEntity, Integer> updateBuilder = productsDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", deleted ? "y" : "n");
        updateBuilder.where().eq("id", this.id);
        updateBuilder.update();
    }

    /**
     * The product must carry a tax, since the tax's id is read before insertion.
     */
    public static void createProduct(JdbcConnectionSource connectionSource, Product product) throws SBDaoException, SQLException {
        Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        TaxEntity tax = product.getTax();
        // An unsaved tax is swapped for a matching stored one, if any
        if(tax.getId() <= 0){
            // The match is exact on name, percentage and default flag and ignores the deleted
            // flag. With no match, the unsaved tax stays on the product.
            TaxEntity auxTax = Tax.findByNamePercentageDefault(connectionSource, tax.getTaxName(), tax.getTaxPercentage(), tax.isDefaultTax());
            product.setTax(auxTax == null ? product.getTax() : auxTax);
        }
        productsDao.create(product);
    }

    /**
     * The name must match exactly, while the description goes through LIKE, so % and _ in it act
     * as wildcards. Soft-deleted rows are skipped, and only the first row is returned, or null
     * when none match.
     */
    public static ProductEntity findByNameAndDescription(JdbcConnectionSource connectionSource, String name, String description) throws SBDaoException, SQLException {
        SelectArg selectName = new SelectArg();
        SelectArg selectDescription = new SelectArg();
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        // The SelectArg placeholders are given values after prepare; those values are read when
        // the query runs.
        PreparedQuery<ProductEntity> pq = productDao.queryBuilder().where().eq("name", selectName).and().like("description", selectDescription).and().eq("deleted", "n").prepare();
        selectName.setValue(name);
        selectDescription.setValue(description);
        List<ProductEntity> list = productDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Exact name match among rows whose deleted column is "n"; returns the first row or null.
     */
    public static ProductEntity findByName(JdbcConnectionSource connectionSource, String name) throws SBDaoException, SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        PreparedQuery<ProductEntity> pq = productDao.queryBuilder().where().eq("name", selectArg).and().eq("deleted", "n").prepare();
        selectArg.setValue(name);
        List<ProductEntity> list = productDao.query(pq);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null for a missing id; otherwise the entity is wrapped, so the result carries its
     * own DAO.
     */
    public static Product loadProduct(JdbcConnectionSource connectionSource, int id) throws SBDaoException, SQLException {
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        ProductEntity product = productDao.queryForId(id);
        return product == null ? null : new Product(product);
    }
    
    /**
     * Removes the row outright, unlike markDeletedById, which only sets the flag and keeps the
     * row.
     */
    public static void deleteById(JdbcConnectionSource connectionSource, int id ) throws SQLException{
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        DeleteBuilder<ProductEntity, Integer> deleteBuilder = productDao.deleteBuilder();
        deleteBuilder.where().eq("id", id);
        productDao.delete(deleteBuilder.prepare());
    }
    
    /**
     * Same column update as markDeleted, but keyed by a given id and connection, so no Product
     * instance is needed.
     */
    public static void markDeletedById(JdbcConnectionSource connectionSource, int id, boolean deleted) throws SQLException{
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        UpdateBuilder<ProductEntity, Integer> updateBuilder = productDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", deleted ? "y" : "n");
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
    }
    
    /**
     * Replaces mainDao with one built from the shared connection, as products made with the
     * field-setting constructors need. Failures are printed and rethrown unchecked.
     */
    public void initDao(){
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } 
    }

    /**
     * Mixes id and the nullable fields with multiplier 37, counting null as 0; with id 5 the first
     * step gives 37 * 7 + 5 = 264. hasTaxIncluded and invoiceProducts are left out, so products
     * differing only in those share a hash, which equals still tells apart.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + this.id;
        hash = 37 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 37 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 37 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 37 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 37 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 37 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    /**
     * The exact class check means a Product never equals a plain ProductEntity. price uses
     * BigDecimal.equals, so 2.5 and 2.50 differ by scale. tax is compared through its own equals,
     * while invoiceProducts and mainDao play no part.
     */
    @Override
    public boolean equals(Object obj) {
        
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Product other = (Product) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.description == null) ? (other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        if ((this.measuringUnit == null) ? (other.measuringUnit != null) : !this.measuringUnit.equals(other.measuringUnit)) {
            return false;
        }
        if (this.price != other.price && (this.price == null || !this.price.equals(other.price))) {
            return false;
        }
        if(this.hasTaxIncluded != other.hasTaxIncluded){
            return false;
        }
        if (this.tax != other.tax && (this.tax == null || !this.tax.equals(other.tax))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }

    public Dao<ProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<ProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }



}
