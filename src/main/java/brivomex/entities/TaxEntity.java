/*
 * Maps one row of the taxes table through ORMLite: a required name and percentage, a default-tax
 * flag, and a "deleted" flag column that defaults to "n". Products and invoice lines point at a
 * tax row. Two collections give the rows that refer to this one, and ORMLite fills them on the
 * entities it reads.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "taxes")
public class TaxEntity {

    public static final String TAX_NAME = "tax_name";
    public static final String TAX_PERCENTAGE = "tax_percentage";
    public static final String IS_DEFAULT_TAX = "is_default_tax";
    public static final String DELETED = "deleted";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = TAX_NAME, canBeNull = false)
    protected String taxName;
    @DatabaseField(columnName = TAX_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal taxPercentage;
    /**
     * A primitive boolean, so it is false until set; nothing in this class keeps it true on only
     * one row.
     */
    @DatabaseField(columnName = IS_DEFAULT_TAX, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDefaultTax;
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Without a foreignFieldName, ORMLite pairs this collection with ProductEntity's single
     * TaxEntity field, its tax column. The collection therefore holds the products whose tax_id
     * equals this id.
     */
    @ForeignCollectionField
    protected ForeignCollection<ProductEntity> products;
    @ForeignCollectionField
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;

    public TaxEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public BigDecimal getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(BigDecimal taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public boolean isDefaultTax() {
        return isDefaultTax;
    }

    public void setIsDefaultTax(boolean isDefaultTax) {
        this.isDefaultTax = isDefaultTax;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public ForeignCollection<ProductEntity> getProducts() {
        return products;
    }

    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }
}
