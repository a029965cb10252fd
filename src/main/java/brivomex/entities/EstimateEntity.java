/*
 * Holds one estimate as an ORMLite-mapped row of the estimate table. The row carries the
 * estimate's number, dates, client contact and address text, paid and draft flags, totals, notes
 * and display settings, plus foreign links to company details, client, page size and two state
 * rows. The line items are reached through a foreign collection that is matched back by a field
 * named estimate on the product entity. Four constructors build instances for ORMLite reads, full
 * copies, quick creation or full creation. equals and hashCode compare every mapped column field
 * but leave the line-item collection out.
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
 * ORMLite entity object mapped to the "estimate" table.
 */
@DatabaseTable(tableName = "estimate")
public class EstimateEntity {

    /**
     * Column names are public constants so code elsewhere can build queries against the same names
     * the annotations below use. Changing a value here renames the schema column, and existing
     * databases would no longer match.
     */
    public static final String NUMBER = "number";
    public static final String ISSUE_DATE = "issue_date";
    public static final String VALID_UNTIL = "valid_until";
    public static final String COMPANY_DETAILS_ID = "company_details_id";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_NAME = "client_name";
    public static final String CLIENT_CODE = "client_code";
    public static final String CLIENT_BILLING_ADDRESS = "client_billing_address";
    public static final String CLIENT_BILLING_CITY = "client_billing_city";
    public static final String CLIENT_BILLING_ZIP = "client_billing_zip";
    public static final String CLIENT_SHIPPING_ADDRESS = "client_shipping_address";
    public static final String CLIENT_SHIPPING_CITY = "client_shipping_city";
    public static final String CLIENT_SHIPPING_ZIP = "client_shipping_zip";
    public static final String CLIENT_EMAIL = "client_email";
    public static final String CLIENT_TELEPHONE = "client_telephone";
    public static final String CLIENT_CONTACT = "client_contact";
    public static final String IS_PAID = "is_paid";
    public static final String IS_DRAFT = "is_draft";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String INTERNAL_NOTES = "internal_notes";
    public static final String ESTIMATE_NOTES = "estimate_notes";
    public static final String CLIENT_BILLING_STATE_ID = "client_billing_state_id";
    public static final String CLIENT_SHIPPING_STATE_ID = "client_shipping_state_id";
    public static final String DELETED = "deleted";
    public static final String COLOR = "color";
    /**
     * The constant's name drops the id suffix, but the column it names is page_size_id, which
     * holds the foreign key of the page size row.
     */
    public static final String PAGE_SIZE = "page_size_id";
    public static final String PO_NUMBER = "po_number";

    /**
     * The database assigns this value when the row is created. An unsaved instance keeps the int
     * default 0, and equals still compares it, so two unsaved estimates can only differ on their
     * other fields.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;
    /**
     * Stored as text in year-month-day form, so any time of day is lost on save. A Date taken from
     * the current clock will not equal the same estimate's issueDate after a reload, because the
     * reloaded value is midnight of that day.
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;
    /**
     * Uses the same day-only text format as issueDate but may be null. An estimate without a
     * validity limit simply leaves it unset.
     */
    @DatabaseField(columnName = VALID_UNTIL, canBeNull = true, dataType = DataType.DATE_STRING,format ="yyyy-MM-dd")
    protected Date validUntil;
    /**
     * foreignAutoRefresh loads the company details row whenever an estimate is read.
     * foreignAutoCreate inserts a company details object that has no id yet when the estimate is
     * created, so callers do not have to save it first.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected CompanyDetailsEntity companyDetails;
    /**
     * columnDefinition replaces the generated column type with an explicit REFERENCES clients(id)
     * clause. That gives this column a database-level constraint that the other foreign columns
     * here do not declare. Apart from that, auto refresh and auto create behave as for
     * companyDetails.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate=true, columnDefinition = "INTEGER REFERENCES clients(id)")
    protected ClientEntity client;
    /**
     * This field must be non-null before the row is created. The four-argument constructor does
     * not set it, so callers using that constructor have to call setClientName first.
     */
    @DatabaseField(columnName = CLIENT_NAME, canBeNull = false)
    protected String clientName;
    /**
     * This and the client text fields below are kept as columns on the estimate row itself, next
     * to the client link. They are read without loading the client and are never synced from it by
     * this class.
     */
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
     * A primitive boolean, so it starts false in the no-argument and four-argument constructors
     * even though the column allows NULL.
     */
    @DatabaseField(columnName = IS_PAID, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPaid;
    @DatabaseField(columnName = IS_DRAFT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDraft;
    /**
     * Totals are mapped with ORMLite's BIG_DECIMAL type. equals uses BigDecimal.equals, which
     * compares scale, so a total of 10.5 and one of 10.50 make two estimates unequal.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;
    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;
    @DatabaseField(columnName = ESTIMATE_NOTES, canBeNull = true)
    protected String estimateNotes;
    /**
     * This is a text marker rather than a boolean. The schema default is n, but the Java field
     * stays null after any constructor except the copy one, until it is set or the row is
     * reloaded.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Not null, with a schema default. No constructor except the copy one assigns it, so in memory
     * it stays null until it is set or read back from the database.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color;
    /**
     * Not null, with a schema default. Like color, it is assigned only by the copy constructor or
     * the setter.
     */
    @DatabaseField(columnName = PO_NUMBER, canBeNull = false, defaultValue = "")
    protected String poNumber;
    /**
     * Loaded with the estimate and auto-created on insert when the page size object has no id,
     * just like companyDetails.
     */
    @DatabaseField(foreign = true, columnName = PAGE_SIZE, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected PageSizeEntity pageSize;
    /**
     * Billing and shipping states are two separate foreign columns that point at the same state
     * table. Each one is refreshed on read and auto-created on insert on its own.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected StateEntity clientBillingState;
    @DatabaseField(foreign = true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate=true)
    protected StateEntity clientShippingState;
    /**
     * ORMLite fills this collection when the estimate comes from a DAO, matching rows whose
     * estimate field points back at this id. It is lazy unless declared eager, so iterating it
     * runs queries. It is absent from equals and hashCode.
     */
    @ForeignCollectionField(foreignFieldName = "estimate")
    protected ForeignCollection<EstimateProductEntity> estimateProducts;

    /**
     * The copy is shallow. Dates, referenced entities, BigDecimals and the line-item collection
     * are shared with the source, so mutating a shared Date changes both objects. Because id is
     * copied too, saving the copy updates the source's row instead of inserting a new one.
     */
    public EstimateEntity(EstimateEntity estimateEntity) {
        this.id = estimateEntity.id;
        this.number = estimateEntity.number;
        this.issueDate = estimateEntity.issueDate;
        this.validUntil = estimateEntity.validUntil;
        this.companyDetails = estimateEntity.companyDetails;
        this.client = estimateEntity.client;
        this.clientName = estimateEntity.clientName;
        this.clientCode = estimateEntity.clientCode;
        this.clientEmail = estimateEntity.clientEmail;
        this.clientTelephone = estimateEntity.clientTelephone;
        this.clientContact = estimateEntity.clientContact;
        this.clientBillingAddress = estimateEntity.clientBillingAddress;
        this.clientBillingZip = estimateEntity.clientBillingZip;
        this.clientBillingCity = estimateEntity.clientBillingCity;
        this.clientShippingAddress = estimateEntity.clientShippingAddress;
        this.clientShippingZip = estimateEntity.clientShippingZip;
        this.clientShippingCity = estimateEntity.clientShippingCity;
        this.isPaid = estimateEntity.isPaid;
        this.isDraft = estimateEntity.isDraft;
        this.totalNoTax = estimateEntity.totalNoTax;
        this.totalTax = estimateEntity.totalTax;
        this.totalAll = estimateEntity.totalAll;
        this.internalNotes = estimateEntity.internalNotes;
        this.estimateNotes = estimateEntity.estimateNotes;
        this.deleted = estimateEntity.deleted;
        this.color = estimateEntity.color;
        this.poNumber = estimateEntity.poNumber;
        this.pageSize = estimateEntity.pageSize;
        this.clientBillingState = estimateEntity.clientBillingState;
        this.clientShippingState = estimateEntity.clientShippingState;
        this.estimateProducts = estimateEntity.estimateProducts;
    }

    /**
     * ORMLite needs this no-argument constructor to build instances when reading rows. Every
     * reference field starts null and the flags start false.
     */
    public EstimateEntity(){

    }

    /**
     * Sets only the number, issue date and the two foreign links. clientName is left null, and its
     * column does not allow NULL, so the name must be set before the estimate is created.
     */
    public EstimateEntity(String number, Date issueDate, CompanyDetailsEntity companyDetails, ClientEntity client) {
        this.number = number;
        this.issueDate = issueDate;
        this.companyDetails = companyDetails;
        this.client = client;
    }

    /**
     * Sets every business field except deleted, color, poNumber, pageSize, id and the line items.
     * The database defaults apply for the first three columns on insert, while pageSize stays
     * empty unless it is set before saving.
     */
    public EstimateEntity(String number, Date issueDate, Date validUntil, CompanyDetailsEntity companyDetails, ClientEntity client, String clientName, String clientCode, String clientEmail, String clientTelephone, String clientContact, String clientBillingAddress, String clientBillingZip, String clientBillingCity, String clientShippingAddress, String clientShippingZip, String clientShippingCity, boolean isPaid, boolean isDraft, BigDecimal totalNoTax, BigDecimal totalTax, BigDecimal totalAll, String internalNotes, String estimateNotes, StateEntity clientBillingState, StateEntity clientShippingState) {
        this.number = number;
        this.issueDate = issueDate;
        this.validUntil = validUntil;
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
        this.estimateNotes = estimateNotes;
        this.clientBillingState = clientBillingState;
        this.clientShippingState = clientShippingState;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes which row an ORMLite update or delete targets. It also changes
     * equals and hashCode, so do not reassign it on an instance held in a hash-based collection.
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

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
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

    /**
     * Only replaces the link. The client text columns on this estimate keep their old values until
     * their setters are called.
     */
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

    public boolean isPaid() {
        return isPaid;
    }

    /**
     * The setter is named setIsPaid while the getter is isPaid. Code that looks up bean properties
     * by name needs to account for that pairing.
     */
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

    /**
     * The three totals are stored independently. Nothing here checks that totalAll equals
     * totalNoTax plus totalTax, so callers must keep them consistent.
     */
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

    public String getEstimateNotes() {
        return estimateNotes;
    }

    public void setEstimateNotes(String estimateNotes) {
        this.estimateNotes = estimateNotes;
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

    public ForeignCollection<EstimateProductEntity> getEstimateProducts() {
        return estimateProducts;
    }

    /**
     * Replacing the collection only changes this object. Line-item rows are added or removed
     * through the collection or its DAO, not by swapping the reference.
     */
    public void setEstimateProducts(ForeignCollection<EstimateProductEntity> estimateProducts) {
        this.estimateProducts = estimateProducts;
    }

    public String getDeleted() {
        return deleted;
    }

    /**
     * Any string is accepted. The schema default is n, and other values are up to the callers that
     * read this field.
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public PageSizeEntity getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    /**
     * Mixes thirty fields by multiplying the running value by 59 and adding each field's hash,
     * with null counted as 0 and booleans as 1 or 0. For example, with id 1 and every other field
     * null or false, it starts at 5 and then becomes 59 times 5 plus 1, which is 296. Each later
     * step then multiplies by 59, wrapping on int overflow. The mix calls the hashCode of the
     * linked entities, so their own implementations feed into this one. Because all of these
     * fields are mutable, changing any of them moves the object to a different bucket in a
     * hash-based collection.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + this.id;
        hash = 59 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 59 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 59 * hash + (this.validUntil != null ? this.validUntil.hashCode() : 0);
        hash = 59 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 59 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 59 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 59 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 59 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 59 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 59 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 59 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 59 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 59 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 59 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 59 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 59 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        hash = 59 * hash + (this.isPaid ? 1 : 0);
        hash = 59 * hash + (this.isDraft ? 1 : 0);
        hash = 59 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 59 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 59 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 59 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 59 * hash + (this.estimateNotes != null ? this.estimateNotes.hashCode() : 0);
        hash = 59 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 59 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 59 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 59 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 59 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 59 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimateEntity other = (EstimateEntity) obj;
        // The primary key is compared first as a cheap early exit. Two saved estimates with
        // different ids are never equal, even if every other column matches.
        if (this.id != other.id) {
            return false;
        }
        // String fields use a null-safe check: both must be null, or this value must equal the
        // other one.
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        // Dates and entity references use a reference check first, so both being null counts as
        // equal. Otherwise this side must be non-null and equal to the other. Dates compare to the
        // millisecond, so a time-of-day difference makes two estimates unequal even though the
        // stored text would be the same.
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.validUntil != other.validUntil && (this.validUntil == null || !this.validUntil.equals(other.validUntil))) {
            return false;
        }
        // Delegates to the linked entity's own equals. Whether two estimates match here therefore
        // depends on how that class compares its instances.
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
        // Primitive flags are compared directly, so a flag set to false and one left at its
        // default of false count as equal.
        if (this.isPaid != other.isPaid) {
            return false;
        }
        if (this.isDraft != other.isDraft) {
            return false;
        }
        // BigDecimal.equals compares both value and scale. That means 10.5 and 10.50 fail here,
        // while compareTo would treat them as equal.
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
        if ((this.estimateNotes == null) ? (other.estimateNotes != null) : !this.estimateNotes.equals(other.estimateNotes)) {
            return false;
        }
        // Compared as plain strings, so a null marker and the schema default differ. An instance
        // built in memory with a null marker will not equal the same estimate reloaded with the
        // default.
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.color == null) ? (other.color != null) : !this.color.equals(other.color)) {
            return false;
        }
        if ((this.poNumber == null) ? (other.poNumber != null) : !this.poNumber.equals(other.poNumber)) {
            return false;
        }
        // The page size and both state links use the same reference-then-equals rule as the other
        // entity links above.
        if (this.pageSize != other.pageSize && (this.pageSize == null || !this.pageSize.equals(other.pageSize))) {
            return false;
        }
        if (this.clientBillingState != other.clientBillingState && (this.clientBillingState == null || !this.clientBillingState.equals(other.clientBillingState))) {
            return false;
        }
        if (this.clientShippingState != other.clientShippingState && (this.clientShippingState == null || !this.clientShippingState.equals(other.clientShippingState))) {
            return false;
        }
        // Reached only when every compared field matched. The estimateProducts collection is never
        // compared, so two estimates with different line items can still be equal.
        return true;
    }

}
