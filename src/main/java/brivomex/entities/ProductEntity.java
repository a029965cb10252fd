/*
 * Maps one row of the products table through ORMLite: a required name and price, an optional
 * description and unit, a tax-included flag, an optional link to a tax row, and a "deleted" flag
 * column that defaults to "n". Loading a product also loads its TaxEntity, and creating a product
 * whose tax has no id yet creates that tax row first. The invoice lines that point at the product
 * are reached through a collection that ORMLite fills.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "products")
public class ProductEntity {

    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String PRICE = "price";
    public static final String HAS_TAX_INCLUDED = "has_tax_included";
    public static final String TAX_ID = "tax_id";
    public static final String DELETED = "deleted";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;
    /**
     * A primitive boolean, so it reads false until set; only the constructors set it, because this
     * class has no setter for it.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    /**
     * The column holds the tax row's id. foreignAutoRefresh queries that row when a product is
     * read, so getTax() returns a filled object, and foreignAutoCreate inserts the tax first when
     * its id is still 0.
     */
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected TaxEntity tax;
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Filled by ORMLite. A product built with a constructor and not yet passed through a DAO holds
     * null here.
     */
    @ForeignCollectionField
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;

    public ProductEntity() {
    }

    /**
     * Leaves description, unit and tax null, so the product links to no tax row.
     */
    public ProductEntity(String name, BigDecimal price, boolean hasTaxIncluded) {
        this.name = name;
        this.price = price;
        this.hasTaxIncluded = hasTaxIncluded;
    }

    public ProductEntity(String name, String description, String measuringUnit, BigDecimal price, boolean hasTaxIncluded, TaxEntity tax) {
        this.name = name;
        this.description = description;
        this.measuringUnit = measuringUnit;
        this.price = price;
        this.hasTaxIncluded = hasTaxIncluded;
        this.tax = tax;
    }

    /**
     * Sets id after delegating to the six-argument constructor, so the object carries the given
     * row id instead of 0.
     */
    public ProductEntity(int id, String name, String description, String measuringUnit, BigDecimal price, boolean hasTaxIncluded, TaxEntity tax) {
        this(name, description, measuringUnit, price, hasTaxIncluded, tax);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isHasTaxIncluded() {
        return hasTaxIncluded;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }
}
