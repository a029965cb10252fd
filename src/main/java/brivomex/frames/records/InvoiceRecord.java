/*
 * Builds an invoice row for the table, with ten cells ending in an empty one. It also keeps the
 * amount due, the amount paid, the invoice object and a payment tooltip.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;

public class InvoiceRecord extends Record {

    public InvoiceRecord(Integer id, String name, String number, Date issueDate, Date dueDate, BigDecimal value, BigDecimal tax, BigDecimal total, String paid, String notes,
            BigDecimal needsToBePaid, BigDecimal isPaid, Invoice invoice) {
        this.values = new Object[]{name, number, issueDate, dueDate, value, tax, total, paid, notes, ""};
        this.recordId = id;
        this.isPaid = isPaid;
        this.needsToBePaid = needsToBePaid;
        this.invoice = invoice;
        // The tooltip is built during construction from the shared connection and a new Invoice
        // made from the given one. Common.connection must therefore be ready before any record is
        // created.
        this.tooltip = InvoicePayment.buildTooltip(Common.connection.getConnection(), new Invoice(invoice));
    }
    /**
     * In Java these initializers run before the constructor body. The constructor sets all four
     * fields, so these defaults are always replaced.
     */
    private BigDecimal needsToBePaid = BigDecimal.ZERO;
    private BigDecimal isPaid = BigDecimal.ZERO;
    private Invoice invoice = null;
    private String tooltip = "";

    public BigDecimal getNeedsToBePaid() {
        return needsToBePaid;
    }

    public void setNeedsToBePaid(BigDecimal needsToBePaid) {
        this.needsToBePaid = needsToBePaid;
    }

    public BigDecimal getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(BigDecimal isPaid) {
        this.isPaid = isPaid;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
