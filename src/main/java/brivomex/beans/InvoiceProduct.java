/*
 * Persists one invoice line item through ORMLite and adds line items while reusing stored
 * products. Each instance holds its own DAO, created from the shared connection when the object is
 * built or later by initDao, or supplied through setMainDao, and insert, update, delete and
 * queryById all run through it. addInvoiceProduct works on its own with a connection source:
 * before creating the row it swaps an unsaved product for a stored one with the same name and
 * description, if one is found.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;

public class InvoiceProduct extends InvoiceProductEntity {

    private Dao<InvoiceProductEntity, Integer> dao;
    /**
     * Read from Common at creation time, before the constructor body runs.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();

    /**
     * this(0) prepares the DAO without a query; then each persisted field, tax flags and totals
     * included, is copied from pp.
     */
    public InvoiceProduct(InvoiceProductEntity pp) {
        this(0);

        this.id = pp.getId();
        this.product = pp.getProduct();
        this.invoice = pp.getInvoice();
        this.name = pp.getName();
        this.description = pp.getDescription();
        this.measuringUnit = pp.getMeasuringUnit();
        this.price = pp.getPrice();
        this.quantity = pp.getQuantity();
        this.hasTaxIncluded = pp.isHasTaxIncluded();
        this.tax = pp.getTax();
        this.totalNoTax = pp.getTotalNoTax();
        this.totalTax = pp.getTotalTax();
        this.totalAll = pp.getTotalAll();
        this.isDiscount = pp.isDiscount();
        this.discountPercentage = pp.getDiscountPercentage();
    }

    public InvoiceProduct() {
        this(0);
    }

    /**
     * A null or 0 id gives an empty bean; any other id is filled from the database by refresh.
     * Failures are printed and rethrown unchecked; a null connection leaves the DAO null.
     */
    public InvoiceProduct(Integer id) {
        if (connection != null) {
            try {
                this.dao = DaoManager.createDao(connection, InvoiceProductEntity.class);

                if (id != null && id!=0) {
                    this.setId(id);
                    this.dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Rebuilds the DAO from the current shared connection, e.g. for a bean created while the
     * connection was null.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceProductEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs a DAO from the constructor, initDao or setMainDao.
     */
    public void insert() throws Exception {
        dao.create(this);
    }

    public InvoiceProductEntity queryById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals with multiplier 17; each boolean adds 1 or 0.
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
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
        // With getClass, a plain InvoiceProductEntity never equals an InvoiceProduct. Object
        // fields match when both are null or equals says so; the DAO and connection are ignored.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InvoiceProduct other = (InvoiceProduct) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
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

    /**
     * Creates the row with a DAO built from connectionSource, not the instance DAO. DAO and SQL
     * errors propagate to the caller.
     */
    public static void addInvoiceProduct(JdbcConnectionSource connectionSource, InvoiceProductEntity invoiceProducts) throws SBDaoException, SQLException {
        Dao<InvoiceProductEntity, Integer> invoiceProductsDao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);

        ProductEntity product = invoiceProducts.getProduct();
        // unsaved product: reuse a stored one with the same name and description if there is one
        if (product.getId() <= 0) {
            // A null result means no stored match, and the unsaved product is kept unchanged.
            ProductEntity auxProduct = Product.findByNameAndDescription(connectionSource, product.getName(), product.getDescription());
            invoiceProducts.setProduct(auxProduct == null ? invoiceProducts.getProduct() : auxProduct);
        }

        // The row is created with whichever product is set at this point.
        invoiceProductsDao.create(invoiceProducts);
    }

    /**
     * @return the mainDao
     */
    public Dao<InvoiceProductEntity, Integer> getMainDao() {
        return dao;
    }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<InvoiceProductEntity, Integer> mainDao) {
        // Replaces the DAO that insert, update, delete and queryById use.
        this.dao = mainDao;
    }

}
