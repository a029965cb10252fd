/*
 * Maps one row of the invoices table to a Java object through ORMLite annotations, keeping a text
 * copy of the client's name, contact and addresses on the invoice next to foreign references to
 * the company details, client, page size and two state rows. When a row is loaded, ORMLite fills
 * each foreign reference by querying its table. On insert, it can create referenced rows that have
 * no id yet. Line items are reached through a foreign collection keyed by the invoice field of
 * InvoiceProductEntity. A copy constructor, hashCode and equals treat two invoices as equal when
 * every persisted field matches; the line-item collection is left out of both.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Binds the class to the invoices table. ORMLite reads and writes the annotated fields directly,
 * so the uneven accessor names further down (setIsPaid, setPayOnline) have no effect on
 * persistence.
 */
@DatabaseTable(tableName = "invoices")
public class InvoiceEntity {
    /**
     * Column-name constants used by the annotations below and usable by callers building queries,
     * so a renamed column only needs changing here.
     */
    public final static String NUMBER = "number";
    public final static String ISSUE_DATE = "issue_date";
    public final static String DUE_DATE = "due_date";
    public final static String COMPANY_DETAILS_ID = "company_details_id";
    public final static String CLIENT_ID = "client_id";
    public final static String CLIENT_NAME = "client_name";
    public final static String CLIENT_CODE = "client_code";
    public final static String CLIENT_BILLING_ADDRESS = "client_billing_address";
    public final static String CLIENT_BILLING_CITY = "client_billing_city";
    public final static String CLIENT_BILLING_ZIP = "client_billing_zip";
    public final static String CLIENT_SHIPPING_ADDRESS = "client_shipping_address";
    public final static String CLIENT_SHIPPING_CITY = "client_shipping_city";
    public final static String CLIENT_SHIPPING_ZIP = "client_shipping_zip";
    public final static String CLIENT_EMAIL = "client_email";
    public final static String CLIENT_TELEPHONE = "client_telephone";
    public final static String CLIENT_CONTACT = "client_contact";
    public final static String IS_PAID = "is_paid";
    public final static String IS_DRAFT = "is_draft";
    public final static String TOTAL_NO_TAX = "total_no_tax";
    public final static String TOTAL_TAX = "total_tax";
    public final static String TOTAL_ALL = "total_all";
    public final static String INTERNAL_NOTES = "internal_notes";
    /**
     * The constant name is plural while the column it names is invoice_notes.
     */
    public final static String INVOICES_NOTES = "invoice_notes";
    public final static String CLIENT_BILLING_STATE_ID = "client_billing_state_id";
    public final static String CLIENT_SHIPPING_STATE_ID = "client_shipping_state_id";
    public final static String DELETED = "deleted";
    public final static String COLOR = "color";
    /**
     * Holds the foreign-key column for pageSize, so it stores the referenced row's id, not a size
     * value.
     */
    public final static String PAGE_SIZE = "page_size_id";
    public final static String PO_NUMBER = "po_number";
    public final static String PAY_EMAIL = "pay_email";
    public final static String PAY_ONLINE = "pay_online";


    /**
     * Left at 0 until ORMLite inserts the row and writes the database-generated key back into this
     * field.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    
    /**
     * Declared NOT NULL, so an insert with a null number is rejected by the database.
     */
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;
    
    /**
     * Stored as text in yyyy-MM-dd form, so any time of day is lost on a round trip. A Date of
     * 14:30 on some day reads back as midnight of that day and then no longer equals the in-memory
     * original under equals.
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;
    
    /**
     * Uses the same text date form as issueDate but may be null, which means the invoice has no
     * due date.
     */
    @DatabaseField(columnName = DUE_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date dueDate;
    
    /**
     * Only the id of the company details row is stored. foreignAutoRefresh loads the rest on read,
     * and foreignAutoCreate inserts a company details object that has no id yet when this invoice
     * is created.
     */
    @DatabaseField(foreign=true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected CompanyDetailsEntity companyDetails;
    
    /**
     * Linked client row, refreshed on load and auto-created on insert in the same way as
     * companyDetails. The clientName through clientShippingState fields hold a separate text copy
     * that does not change when this row changes.
     */
    @DatabaseField(foreign=true, columnName = CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected ClientEntity client; 
    
    /**
     * The only client text column declared NOT NULL, so it must be set before the invoice is
     * inserted.
     */
    @DatabaseField(columnName = CLIENT_NAME, canBeNull = false)
    protected String clientName;
    
    @DatabaseField(columnName = CLIENT_CODE, canBeNull = true)
    protected String clientCode;
    
    @DatabaseField(columnName = CLIENT_EMAIL, canBeNull = true)
    protected String clientEmail;
    
    @DatabaseField(columnName = CLIENT_TELEPHONE, canBeNull = true)
    protected String clientTelephone;
    
    @DatabaseField(columnName = CLIENT_CONTACT, canBeNull = true)
    protected String clientContact;
    
    @DatabaseField(columnName = CLIENT_BILLING_ADDRESS, canBeNull = true)
    protected String clientBillingAddress;
    
    @DatabaseField(columnName = CLIENT_BILLING_ZIP, canBeNull = true)
    protected String clientBillingZip;
    
    @DatabaseField(columnName = CLIENT_BILLING_CITY, canBeNull = true)
    protected String clientBillingCity;    
    
    @DatabaseField(columnName = CLIENT_SHIPPING_ADDRESS, canBeNull = true)
    protected String clientShippingAddress;
    
    @DatabaseField(columnName = CLIENT_SHIPPING_ZIP, canBeNull = true)
    protected String clientShippingZip;
    
    @DatabaseField(columnName = CLIENT_SHIPPING_CITY, canBeNull = true)
    protected String clientShippingCity;    

    /**
     * Primitive boolean, so in Java this flag is false whenever the column has no value.
     */
    @DatabaseField(columnName = IS_PAID, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPaid;    
    
    @DatabaseField(columnName = IS_DRAFT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDraft;
    
    /**
     * Money totals kept as BigDecimal. Nothing in this class computes them; they are stored as
     * given.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
        
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;

    @DatabaseField(columnName = INVOICES_NOTES, canBeNull = true)
    protected String invoiceNotes;
    
    /**
     * Kept as a text column rather than a boolean, with a column default of n.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    
    /**
     * Text column with a fixed default given in the annotation.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color;
    
    /**
     * Optional purchase-order text whose column default is an empty string.
     */
    @DatabaseField(columnName = PO_NUMBER, canBeNull = true, defaultValue = "")
    protected String poNumber;
    
    @DatabaseField(foreign=true, columnName = PAGE_SIZE, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected PageSizeEntity pageSize;
    
    /**
     * Billing and shipping states are separate foreign rows, so each address can point to a
     * different state.
     */
    @DatabaseField(foreign=true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected StateEntity clientBillingState; 
    
    @DatabaseField(foreign=true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected StateEntity clientShippingState;
    
    @DatabaseField(columnName = PAY_EMAIL, canBeNull = true)
    protected String payEmail;
    
    @DatabaseField(columnName = PAY_ONLINE, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPayOnline;

    /**
     * Filled by ORMLite from InvoiceProductEntity rows whose invoice field refers to this invoice.
     * It is only populated on objects loaded through a DAO.
     */
    @ForeignCollectionField(foreignFieldName = "invoice")
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;
    
   
    /**
     * Shallow copy: every field, including id, is assigned from the source, so the copy stands for
     * the same database row and shares the same foreign objects and line-item collection.
     */
    public InvoiceEntity (InvoiceEntity invoicesEntity) {
        this.id = invoicesEntity.id;
        this.number = invoicesEntity.number;
        this.issueDate = invoicesEntity.issueDate;
        this.dueDate = invoicesEntity.dueDate;
        this.companyDetails = invoicesEntity.companyDetails;
        this.client = invoicesEntity.client;
        this.clientName = invoicesEntity.clientName;
        this.clientCode = invoicesEntity.clientCode;
        this.clientEmail = invoicesEntity.clientEmail;
        this.clientTelephone = invoicesEntity.clientTelephone;
        this.clientContact = invoicesEntity.clientContact;
        this.clientBillingAddress = invoicesEntity.clientBillingAddress;
        this.clientBillingZip = invoicesEntity.clientBillingZip;
        this.clientBillingCity = invoicesEntity.clientBillingCity;
        this.clientShippingAddress = invoicesEntity.clientShippingAddress;
        this.clientShippingZip = invoicesEntity.clientShippingZip;
        this.clientShippingCity = invoicesEntity.clientShippingCity;
        this.isPaid = invoicesEntity.isPaid;
        this.isDraft = invoicesEntity.isDraft;
        this.totalNoTax = invoicesEntity.totalNoTax;
        this.totalTax = invoicesEntity.totalTax;
        this.totalAll = invoicesEntity.totalAll;
        this.internalNotes = invoicesEntity.internalNotes;
        this.invoiceNotes = invoicesEntity.invoiceNotes;
        this.deleted = invoicesEntity.deleted;
        this.poNumber = invoicesEntity.poNumber;
        this.color = invoicesEntity.color;
        this.pageSize = invoicesEntity.pageSize;
        this.clientBillingState = invoicesEntity.clientBillingState;  
        this.clientShippingState = invoicesEntity.clientShippingState;
        // The collection reference is shared, not duplicated, so adding or removing items through
        // the copy acts on the original's collection too.
        this.invoiceProducts = invoicesEntity.invoiceProducts;
        this.payEmail = invoicesEntity.payEmail;
        this.isPayOnline = invoicesEntity.isPayOnline;
    }
    
    /**
     * ORMLite needs a no-argument constructor to create instances when it maps query results to
     * objects.
     */
    public InvoiceEntity() {}

    /**
     * Sets only the number, issue date, company details and client. Every other field keeps its
     * Java default (null or false), so clientName has to be filled in before an insert because its
     * column is NOT NULL.
     */
    public InvoiceEntity(String number, Date issue_date, CompanyDetailsEntity companyDetails, ClientEntity client) {
        this.number = number;
        this.issueDate = issue_date;
        this.companyDetails = companyDetails;
        this.client = client;
    }

    /**
     * Sets every client snapshot and total field. Note that the billing and shipping zip
     * parameters come before the matching city parameters. The id, deleted, color, poNumber,
     * pageSize, payEmail and isPayOnline fields are not set here and stay at their Java defaults.
     */
    public InvoiceEntity(String number, Date issueDate, Date due_date, CompanyDetailsEntity companyDetails, ClientEntity client, String clientName, String clientCode, String clientEmail, String clientTelephone, String clientContact, String clientBillingAddress, String clientBillingZip, String clientBillingCity, String clientShippingAddress, String clientShippingZip, String clientShippingCity, boolean isPaid, boolean isDraft, BigDecimal totalNoTax, BigDecimal totalTax, BigDecimal totalAll, String internalNotes, String invoicesNotes, StateEntity clientBillingState, StateEntity clientShippingState) {
        this.number = number;
        this.issueDate = issueDate;
        this.dueDate = due_date;
        this.companyDetails = companyDetails;
        this.client = client;
        this.clientName = clientName;
        this.clientCode = clientCode;
        this.clientEmail = clientEmail;
        this.clientTelephone = clientTelephone;
        this.clientContact = clientContact;
        this.clientBillingAddress = clientBillingAddress;
        this.clientBillingZip = clientBillingZip;
        this.clientBillingCity = clientBillingCity;
        this.clientShippingAddress = clientShippingAddress;
        this.clientShippingZip = clientShippingZip;
        this.clientShippingCity = clientShippingCity;
        this.isPaid = isPaid;
        this.isDraft = isDraft;
        this.totalNoTax = totalNoTax;
        this.totalTax = totalTax;
        this.totalAll = totalAll;
        this.internalNotes = internalNotes;
        this.invoiceNotes = invoicesNotes;
        this.clientBillingState = clientBillingState;
        this.clientShippingState = clientShippingState;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id makes the object refer to a different row on the next update or delete
     * through a DAO.
     */
    public void setId(int id) {
        this.id = id;
    }
    
    public String getNumber() {
        return number;
    }
    
    public void setNumber(String number) {
        this.number = number;
    }
    
    public Date getIssueDate() {
        return issueDate;
    }
    
    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    
    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }
    
    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }
    
    public ClientEntity getClient() {
        return client;
    }
    
    public void setClient(ClientEntity client) {
        this.client = client;
    }
    
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientTelephone() {
        return clientTelephone;
    }

    public void setClientTelephone(String clientTelephone) {
        this.clientTelephone = clientTelephone;
    }

    public String getClientContact() {
        return clientContact;
    }

    public void setClientContact(String clientContact) {
        this.clientContact = clientContact;
    }

    public String getClientBillingAddress() {
        return clientBillingAddress;
    }

    public void setClientBillingAddress(String clientBillingAddress) {
        this.clientBillingAddress = clientBillingAddress;
    }

    public String getClientBillingZip() {
        return clientBillingZip;
    }

    public void setClientBillingZip(String clientBillingZip) {
        this.clientBillingZip = clientBillingZip;
    }

    public String getClientBillingCity() {
        return clientBillingCity;
    }

    public void setClientBillingCity(String clientBillingCity) {
        this.clientBillingCity = clientBillingCity;
    }

    public String getClientShippingAddress() {
        return clientShippingAddress;
    }

    public void setClientShippingAddress(String clientShippingAddress) {
        this.clientShippingAddress = clientShippingAddress;
    }

    public String getClientShippingZip() {
        return clientShippingZip;
    }

    public void setClientShippingZip(String clientShippingZip) {
        this.clientShippingZip = clientShippingZip;
    }

    public String getClientShippingCity() {
        return clientShippingCity;
    }

    public void setClientShippingCity(String clientShippingCity) {
        this.clientShippingCity = clientShippingCity;
    }

    /**
     * Boolean getters are named isPaid and isDraft while the setters are setIsPaid and setIsDraft,
     * so code matching getters to setters by name will not pair them.
     */
    public boolean isPaid() {
        return isPaid;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setIsDraft(boolean isDraft) {
        this.isDraft = isDraft;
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

    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }
    
    public String getInvoiceNotes() {
        return invoiceNotes;
    }

    public void setInvoiceNotes(String notes) {
        this.invoiceNotes = notes;
    }

    
    public StateEntity getClientBillingState() {
        return clientBillingState;
    }

    public void setClientBillingState(StateEntity clientBillingState) {
        this.clientBillingState = clientBillingState;
    }

    public StateEntity getClientShippingState() {
        return clientShippingState;
    }

    public void setClientShippingState(StateEntity clientShippingState) {
        this.clientShippingState = clientShippingState;
    }
    
    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }

    /**
     * Replacing this collection does not change which line-item rows exist in the database; those
     * are linked through each InvoiceProductEntity's invoice field.
     */
    public void setInvoiceProducts(ForeignCollection<InvoiceProductEntity> invoiceProducts) {
        this.invoiceProducts = invoiceProducts;
    }
    
    /**
     * @return the deleted
     */
    public String getDeleted() {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    /**
     * @return the color
     */
    public String getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the pageSize
     */
    public PageSizeEntity getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return the poNumber
     */
    public String getPoNumber() {
        return poNumber;
    }

    /**
     * @param poNumber the poNumber to set
     */
    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    /**
     * @return the payOnline
     */
    public boolean isPayOnline() {
        return isPayOnline;
    }

    /**
     * @param isPayOnline the payOnline to set
     */
    public void setPayOnline(boolean isPayOnline) {
        this.isPayOnline = isPayOnline;
    }
    
    public String getPayEmail() {
        return payEmail;
    }

    public void setPayEmail(String payEmail) {
        this.payEmail = payEmail;
    }

    /**
     * Combines every persisted field except invoiceProducts, matching the fields compared in
     * equals, so equal invoices always get equal hashes.
     */
    @Override
    public int hashCode() {
        // Starts at 7 and for each field multiplies the running value by 47 before adding that
        // field's hash. Field order therefore matters, and int overflow simply wraps around.
        int hash = 7;
        // Worked example: with id 3 and every other field null or false, the first step gives 7 *
        // 47 + 3 = 332, and each later step only multiplies by 47 and wraps.
        hash = 47 * hash + this.id;
        hash = 47 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 47 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 47 * hash + (this.dueDate != null ? this.dueDate.hashCode() : 0);
        hash = 47 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 47 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 47 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 47 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 47 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 47 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 47 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 47 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 47 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 47 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 47 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 47 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 47 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        // A boolean adds 1 when true and 0 when false, so flipping one flag changes the result.
        hash = 47 * hash + (this.isPaid ? 1 : 0);
        hash = 47 * hash + (this.isDraft ? 1 : 0);
        // BigDecimal hashes depend on scale, so a total of 1.0 and one of 1.00 hash differently,
        // in line with how equals treats them.
        hash = 47 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 47 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 47 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 47 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 47 * hash + (this.invoiceNotes != null ? this.invoiceNotes.hashCode() : 0);
        hash = 47 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 47 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 47 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        // Foreign entities contribute through their own hashCode, whose behavior depends on those
        // classes.
        hash = 47 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 47 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 47 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 47 * hash + (this.payEmail != null ? this.payEmail.hashCode() : 0);
        hash = 47 * hash + (this.isPayOnline ? 1 : 0);
        // Objects used as keys in a hash set or map must not be changed after insertion, because
        // any setter call can change this value.
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is never equal, as the equals contract requires.
        if (obj == null) {
            return false;
        }
        // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
        // InvoiceEntity, even with identical field values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InvoiceEntity other = (InvoiceEntity) obj;
        // Two unsaved invoices both have id 0, so only their other fields can tell them apart.
        if (this.id != other.id) {
            return false;
        }
        // String check: if this side is null the other must also be null, otherwise the values are
        // compared with String.equals.
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        // Reference check first: if both sides are the same object or both are null, the field
        // matches. Otherwise this side must be non-null and equal to the other. Date equality
        // compares exact milliseconds.
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.dueDate != other.dueDate && (this.dueDate == null || !this.dueDate.equals(other.dueDate))) {
            return false;
        }
        // Foreign entities are compared through their own equals, so the result depends on those
        // classes.
        if (this.companyDetails != other.companyDetails && (this.companyDetails == null || !this.companyDetails.equals(other.companyDetails))) {
            return false;
        }
        if (this.client != other.client && (this.client == null || !this.client.equals(other.client))) {
            return false;
        }
        if ((this.clientName == null) ? (other.clientName != null) : !this.clientName.equals(other.clientName)) {
            return false;
        }
        if ((this.clientCode == null) ? (other.clientCode != null) : !this.clientCode.equals(other.clientCode)) {
            return false;
        }
        if ((this.clientEmail == null) ? (other.clientEmail != null) : !this.clientEmail.equals(other.clientEmail)) {
            return false;
        }
        if ((this.clientTelephone == null) ? (other.clientTelephone != null) : !this.clientTelephone.equals(other.clientTelephone)) {
            return false;
        }
        if ((this.clientContact == null) ? (other.clientContact != null) : !this.clientContact.equals(other.clientContact)) {
            return false;
        }
        if ((this.clientBillingAddress == null) ? (other.clientBillingAddress != null) : !this.clientBillingAddress.equals(other.clientBillingAddress)) {
            return false;
        }
        if ((this.clientBillingZip == null) ? (other.clientBillingZip != null) : !this.clientBillingZip.equals(other.clientBillingZip)) {
            return false;
        }
        if ((this.clientBillingCity == null) ? (other.clientBillingCity != null) : !this.clientBillingCity.equals(other.clientBillingCity)) {
            return false;
        }
        if ((this.clientShippingAddress == null) ? (other.clientShippingAddress != null) : !this.clientShippingAddress.equals(other.clientShippingAddress)) {
            return false;
        }
        if ((this.clientShippingZip == null) ? (other.clientShippingZip != null) : !this.clientShippingZip.equals(other.clientShippingZip)) {
            return false;
        }
        if ((this.clientShippingCity == null) ? (other.clientShippingCity != null) : !this.clientShippingCity.equals(other.clientShippingCity)) {
            return false;
        }
        // Primitive flags are compared directly.
        if (this.isPaid != other.isPaid) {
            return false;
        }
        if (this.isDraft != other.isDraft) {
            return false;
        }
        // BigDecimal.equals includes scale, so 10.5 and 10.50 count as different totals here even
        // though compareTo would treat them as the same number.
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if ((this.internalNotes == null) ? (other.internalNotes != null) : !this.internalNotes.equals(other.internalNotes)) {
            return false;
        }
        if ((this.invoiceNotes == null) ? (other.invoiceNotes != null) : !this.invoiceNotes.equals(other.invoiceNotes)) {
            return false;
        }
        // deleted and color are compared as plain text, so the case of the stored value matters.
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.color == null) ? (other.color != null) : !this.color.equals(other.color)) {
            return false;
        }
        if ((this.poNumber == null) ? (other.poNumber != null) : !this.poNumber.equals(other.poNumber)) {
            return false;
        }
        if (this.pageSize != other.pageSize && (this.pageSize == null || !this.pageSize.equals(other.pageSize))) {
            return false;
        }
        if (this.clientBillingState != other.clientBillingState && (this.clientBillingState == null || !this.clientBillingState.equals(other.clientBillingState))) {
            return false;
        }
        if (this.clientShippingState != other.clientShippingState && (this.clientShippingState == null || !this.clientShippingState.equals(other.clientShippingState))) {
            return false;
        }
        if ((this.payEmail == null) ? (other.payEmail != null) : !this.payEmail.equals(other.payEmail)) {
            return false;
        }
        if (this.isPayOnline != other.isPayOnline) {
            return false;
        }
        // Reached only when every compared field matches. invoiceProducts is never compared, so
        // invoices with different line items can still be equal.
        return true;
    }


    
        
}
