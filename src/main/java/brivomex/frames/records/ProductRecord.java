/*
 * Stores a product row: name, description, price rounded half-up to two decimals (12.345 becomes
 * 12.35), tax text, then an empty cell.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductRecord extends Record {

    public ProductRecord(Integer id, String name, String description, BigDecimal price, String tax) {
        this.values = new Object[]{name, description, price.setScale(2, RoundingMode.HALF_UP), tax, ""};
        this.recordId = id;
    }
}
