/*
 * Maps one row of invoice_payments, tying a payment to an invoice. Each row carries its own
 * amount, and in this mapping a payment can appear in several rows. Both references are loaded
 * with the row, and on create a referenced object with an unset id is created first.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "invoice_payments")
public class InvoicePaymentEntity {

    public static final String PAYMENT_ID = "payment_id";
    public static final String INVOICE_ID = "invoice_id";
    public static final String AMOUNT = "amount";
    public static final String DELETED = "deleted";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(foreign = true, columnName = PAYMENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected PaymentEntity payment;
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected InvoiceEntity invoice;
    /**
     * Stored with ORMLite's BIG_DECIMAL type, which keeps the exact decimal value; null is
     * allowed.
     */
    @DatabaseField(columnName = AMOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;
    /**
     * Deletion flag kept as text with default "n"; with no setter here, it changes only through
     * the database or a subclass.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    public InvoicePaymentEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PaymentEntity getPayment() {
        return payment;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDeleted() {
        return deleted;
    }
}
