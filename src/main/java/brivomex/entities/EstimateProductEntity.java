/*
 * Maps one estimate line to a row of the estimate_products table through ORMLite annotations. Each
 * line links to a product, its estimate and a tax, and holds the name, price, quantity, tax and
 * discount figures and stored totals. The class computes nothing: callers set the totals and tax
 * flags through the full constructor or the setters, and they are saved as given. Equality and
 * hashing cover every persisted field, the generated id included.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "estimate_products")
public class EstimateProductEntity {

    /**
     * These column names feed the field annotations below, so changing one renames the mapped
     * column and existing tables would no longer match it.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String ESTIMATE_ID = "estimate_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String PRICE = "price";
    public static final String QUANTITY = "quantity";
    public static final String HAS_TAX_INCLUDED = "has_tax_included";
    public static final String TAX_ID = "tax_id";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String IS_DISCOUNT = "is_discount";
    public static final String DISCOUNT_PERCENTAGE = "discount_percentage";
    
    /**
     * The database assigns this primary key on insert. It stays 0 on a new object until ORMLite
     * creates the row and writes the generated value back.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    /**
     * Only this foreign key has an explicit column definition, so the generated table gets a
     * REFERENCES constraint to products(id). foreignAutoRefresh loads the full product when the
     * row is read, and foreignAutoCreate inserts a product whose id is still unset when this row
     * is created.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES products(id)")
    protected ProductEntity product;
    /**
     * The estimate link loads and creates itself the same way as product, but its column is
     * created without a declared reference.
     */
    @DatabaseField(foreign = true, columnName = ESTIMATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected EstimateEntity estimate;
    @DatabaseField(columnName = NAME,canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION,canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT,canBeNull = true)
    protected String measuringUnit;
    @DatabaseField(columnName = PRICE,canBeNull = false,dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;
    @DatabaseField(columnName = QUANTITY,canBeNull = false)
    protected BigDecimal quantity;
    @DatabaseField(columnName = HAS_TAX_INCLUDED,canBeNull = true,dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    /**
     * The tax link behaves like the other foreign links and may be null, so a line can carry no
     * tax.
     */
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected TaxEntity tax;
    /**
     * The stored totals are only what callers put here, and nothing in this class keeps them in
     * step with price, quantity, tax or discount.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX,canBeNull = true,dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
    @DatabaseField(columnName = TOTAL_TAX,canBeNull = true,dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    @DatabaseField(columnName = TOTAL_ALL,canBeNull = true,dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;
    @DatabaseField(columnName = IS_DISCOUNT,canBeNull = true,dataType = DataType.BOOLEAN)
    protected boolean isDiscount;
    /**
     * The column is created NOT NULL, which is why the short constructor fills in 0.
     */
    @DatabaseField(columnName = DISCOUNT_PERCENTAGE,canBeNull = false)
    protected Integer discountPercentage;

    /**
     * Makes a shallow copy of every field, id included. The product, estimate and tax objects are
     * shared with the source, so changing them through the copy changes the source too. The copy
     * compares equal to its source.
     */
    public EstimateProductEntity(EstimateProductEntity estimateProductsEntity){
        this.id = estimateProductsEntity.id;
        this.product = estimateProductsEntity.product;
        this.estimate = estimateProductsEntity.estimate;
        this.name = estimateProductsEntity.name;
        this.description = estimateProductsEntity.description;
        this.measuringUnit = estimateProductsEntity.measuringUnit;
        this.price = estimateProductsEntity.price;
        this.quantity = estimateProductsEntity.quantity;
        this.hasTaxIncluded = estimateProductsEntity.hasTaxIncluded;
        this.tax = estimateProductsEntity.tax;
        this.totalNoTax = estimateProductsEntity.totalNoTax;
        this.totalTax = estimateProductsEntity.totalTax;
        this.totalAll = estimateProductsEntity.totalAll;
        this.isDiscount = estimateProductsEntity.isDiscount;
        this.discountPercentage = estimateProductsEntity.discountPercentage;
    }

    /**
     * ORMLite needs this constructor to build instances when reading rows. Every field keeps its
     * Java default, so discountPercentage is null until it is set.
     */
    public EstimateProductEntity(){

    }

    /**
     * Builds a minimal line with only product, estimate, name, price and quantity set. The
     * booleans stay false, tax and the totals stay null, and discountPercentage gets 0 for its
     * non-null column.
     */
    public EstimateProductEntity(ProductEntity product, EstimateEntity estimate,
                                  String name, BigDecimal price, BigDecimal quantity) {
        this.product = product;
        this.estimate = estimate;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.discountPercentage = 0;
    }

    /**
     * Sets every persisted field except id, which the database assigns. Values are stored as
     * passed, with no check that the totals agree with price and quantity.
     */
    public EstimateProductEntity(ProductEntity product, EstimateEntity estimate, String name,
                                  String description, String measuringUnit, BigDecimal price, 
                                  BigDecimal quantity, boolean hasTaxIncluded, TaxEntity tax, 
                                  BigDecimal total_no_tax, BigDecimal totalTax, BigDecimal totalAll,
                                  boolean isdiscount, Integer discountPercentage){
        this.product = product;
        this.estimate = estimate;
        this.name = name;
        this.description = description;
        this.measuringUnit = measuringUnit;
        this.price = price;
        this.quantity = quantity;
        this.hasTaxIncluded = hasTaxIncluded;
        this.tax = tax;
        this.totalNoTax = total_no_tax;
        this.totalTax = totalTax;
        this.totalAll = totalAll;
        this.isDiscount = isdiscount;
        this.discountPercentage = discountPercentage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public EstimateEntity getEstimate() {
        return estimate;
    }

    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public boolean  isHasTaxIncluded() {
        return hasTaxIncluded;
    }

    public void setHasTaxIncluded(boolean  hasTaxIncluded) {
        this.hasTaxIncluded = hasTaxIncluded;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(boolean isdiscount) {
        this.isDiscount = isdiscount;
    }

    public Integer getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(Integer discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Folds the same fifteen fields that equals compares, in the same order. It starts at 3 and
     * multiplies by 17 before each addition, counting null as 0 and booleans as 1 or 0, and int
     * overflow wraps. For example, id 5 gives 17*3+5 = 56 after the first step. The hash changes
     * once the database assigns the id.
     */
    @Override
    public int hashCode() {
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

    /**
     * Requires the exact same class, then compares field by field and returns false at the first
     * difference. BigDecimal equals also compares scale, so prices of 2.0 and 2.00 make two lines
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimateProductEntity other = (EstimateProductEntity) obj;
        // Two unsaved lines both have id 0, so they can still be equal when every other field
        // matches.
        if (this.id != other.id) {
            return false;
        }
        // The same reference, including both being null, counts as equal. Otherwise a null on this
        // side fails, and a non-null value defers to that type's equals.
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
        // The Integer is compared by reference first and then by value through equals, so
        // separately boxed equal percentages still match.
        if (this.discountPercentage != other.discountPercentage && (this.discountPercentage == null || !this.discountPercentage.equals(other.discountPercentage))) {
            return false;
        }
        return true;
    }
}
