/*
 * Holds one invoice line in two forms: a display row for the table, and typed fields for the
 * product, quantity, price, amounts and tax that code can compute with.
 */
package brivomex.frames.records;

import java.math.BigDecimal;

import brivomex.beans.Product;
import brivomex.beans.Tax;

public class InvoiceProductRecord extends Record {

    String productName;
    Product product;
    BigDecimal quantity;
    BigDecimal price;
    BigDecimal value;
    BigDecimal taxValue;
    Tax tax;
    String description;

    public InvoiceProductRecord(Integer id, Product product, String productName, String description, String quantity, BigDecimal price, BigDecimal value, BigDecimal taxValue, Tax tax) {
        this.recordId = id;
        // The row's cells are an empty first cell, then name, description, the quantity text as
        // given, price, value and tax value, then an empty last cell.
        this.values = new Object[]{"", productName, description, quantity, price, value, taxValue, ""};
        this.product = product;
        // The quantity text is parsed into a BigDecimal, so "2.50" becomes 2.50. Null input throws
        // NullPointerException and non-numeric text throws NumberFormatException, so no record is
        // built.
        this.quantity = new BigDecimal(quantity);
        this.price = price;
        this.value = value;
        this.taxValue = taxValue;
        this.tax = tax;
        this.productName = productName;
        this.description = description;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * This and the other setters change only the typed field. The values row built in the
     * constructor keeps its original cells.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(BigDecimal taxValue) {
        this.taxValue = taxValue;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
