/*
 * Holds an estimate's name, number, dates, amounts and notes as one table row under its id, with
 * an empty last cell.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.Date;

public class EstimateRecord extends Record{

    public EstimateRecord(Integer id, String name, String number, Date issueDate, Date dueDate, BigDecimal value, BigDecimal tax, BigDecimal total, String notes) {
        this.values = new Object[]{name, number, issueDate, dueDate, value, tax, total, notes, ""};
        this.recordId = id;
    }
}
