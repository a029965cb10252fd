/*
 * Maps one row of estimate_conversion, pairing an estimate with an invoice through foreign
 * references that ORMLite loads with the row and, on create, creates first when their ids are
 * unset.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "estimate_conversion")
public class EstimateConversionEntity {

    public static final String ESTIMATE_ID = "estimate_id";
    public static final String INVOICE_ID = "invoice_id";

    /**
     * The row has its own generated key, so in this mapping the same estimate or invoice may
     * appear in more than one row.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(foreign = true, columnName = ESTIMATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected EstimateEntity estimate;
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected InvoiceEntity invoice;

    public EstimateConversionEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EstimateEntity getEstimate() {
        return estimate;
    }

    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }
}
