/*
 * Extends the estimate line-item entity with its own ORMLite DAO so an instance can load and
 * persist its row. The line item holds the product, its estimate, name, description, unit, price,
 * quantity, tax, the three totals and discount settings. The Integer constructor creates the DAO
 * from the shared connection and refreshes the row for a non-zero id. The entity-copying
 * constructor calls it with 0 and then copies all fifteen columns. The static insert links an
 * unsaved product to a stored one with the same name and description before writing the line item.
 * equals and hashCode use the same fifteen fields.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.ProductEntity;

public class EstimateProduct extends EstimateProductEntity {

    /**
     * Null if the shared connection was null during construction; the instance methods then need
     * initDao or setMainDao.
     */
    private Dao<EstimateProductEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public EstimateProduct(EstimateProductEntity estimateProductsEntity) {
        // Id 0 builds the DAO but skips the database refresh, so every field below comes from the
        // argument.
        this(0);
        this.id = estimateProductsEntity.getId();
        this.product = estimateProductsEntity.getProduct();
        this.estimate = estimateProductsEntity.getEstimate();
        this.name = estimateProductsEntity.getName();
        this.description = estimateProductsEntity.getDescription();
        this.measuringUnit = estimateProductsEntity.getMeasuringUnit();
        this.price = estimateProductsEntity.getPrice();
        this.quantity = estimateProductsEntity.getQuantity();
        this.hasTaxIncluded = estimateProductsEntity.isHasTaxIncluded();
        this.tax = estimateProductsEntity.getTax();
        this.totalNoTax = estimateProductsEntity.getTotalNoTax();
        this.totalTax = estimateProductsEntity.getTotalTax();
        this.totalAll = estimateProductsEntity.getTotalAll();
        this.isDiscount = estimateProductsEntity.isDiscount();
        this.discountPercentage = estimateProductsEntity.getDiscountPercentage();
    }

    public EstimateProduct() {
        this(0);
    }

    /**
     * Null or zero leaves the bean empty; any other id is set and refreshed from the database. DAO
     * errors are printed and rethrown unchecked.
     */
    public EstimateProduct(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);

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
     * Replaces the DAO using the connection available at call time.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), EstimateProductEntity.class);
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new RuntimeException(exc);
        }
    }

    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a new entity from the DAO and does not change this object.
     */
    public EstimateProductEntity findById(Integer estimateProductsId) throws Exception {
        return mainDao.queryForId(estimateProductsId);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * Creates its own DAO from the given connection and writes only the line-item row. The product
     * must be non-null because its id is read before anything else.
     */
    public static void insertEstimateProduct(JdbcConnectionSource connectionSource, EstimateProductEntity estimateProducts) throws SBDaoException, SQLException {
        Dao<EstimateProductEntity, Integer> estimateProductsDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
        ProductEntity product = estimateProducts.getProduct();
        // An id of zero or less marks a product not yet stored. If a stored product with the same
        // name and description is found, it replaces the argument's product so the row references
        // it; a null lookup keeps the original.
        if (product.getId() <= 0) {
            ProductEntity auxProduct = Product.findByNameAndDescription(connectionSource, product.getName(), product.getDescription());
            estimateProducts.setProduct(auxProduct == null ? estimateProducts.getProduct() : auxProduct);
        }
        estimateProductsDao.create(estimateProducts);
    }

    @Override
    public int hashCode() {
        // Seed 3, multiplier 17, nulls count 0 and booleans 1 or 0. For id 4 the first step gives
        // 55, then each of the fourteen remaining steps multiplies by 17 at least. With every
        // other field null or false the result wraps past int range by the seventh multiply.
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
        hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 17 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 17 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        hash = 17 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 17 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 17 * hash + (this.hasTaxIncluded ? 1 : 0);
        hash = 17 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.isDiscount ? 1 : 0);
        hash = 17 * hash + (this.discountPercentage != null ? this.discountPercentage.hashCode() : 0);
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
        final EstimateProduct other = (EstimateProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        // The reference test lets two nulls or the same object pass; otherwise equals on this side
        // decides.
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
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
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        // The two flags are primitives and are compared by value.
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        if (this.tax != other.tax && (this.tax == null || !this.tax.equals(other.tax))) {
            return false;
        }
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if (this.isDiscount != other.isDiscount) {
            return false;
        }
        if (this.discountPercentage != other.discountPercentage && (this.discountPercentage == null || !this.discountPercentage.equals(other.discountPercentage))) {
            return false;
        }
        return true;
    }

    public Dao<EstimateProductEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<EstimateProductEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
}
