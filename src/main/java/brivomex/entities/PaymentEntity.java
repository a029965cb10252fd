/*
 * Maps one row of the payments table through ORMLite: an amount, a type, a note and a payment day,
 * all nullable. The database assigns id on create. deleted is a required flag column whose default
 * is "n"; this class has no setter for it, so its value comes from the database when a row is
 * read.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "payments")
public class PaymentEntity {

    public static final String AMOUNT = "amount";
    public static final String TYPE = "type";
    public static final String NOTE = "note";
    public static final String PAY_DATE = "pay_date";
    public static final String DELETED = "deleted";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = AMOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;
    @DatabaseField(columnName = TYPE, canBeNull = true)
    protected String type;
    @DatabaseField(columnName = NOTE, canBeNull = true)
    protected String note;
    /**
     * Stored as text in yyyy-MM-dd form, so any time of day in the Date is lost when the row is
     * written, and the value reads back as the start of that day.
     */
    @DatabaseField(columnName = PAY_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date payDate;
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    public PaymentEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getDeleted() {
        return deleted;
    }
}
