/*
 * Stores a tax row of name, percentage text and default flag, framed by empty first and last
 * cells.
 */
package brivomex.frames.records;

public class TaxRecord extends Record {

    public TaxRecord(Integer id, String name, String percentage, Boolean isDefault) {
        this.values = new Object[]{"", name, percentage, isDefault, ""};
        this.recordId = id;
    }
}
