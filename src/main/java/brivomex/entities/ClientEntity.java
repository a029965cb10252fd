/*
 * Maps one row of the clients table. Only the name and deleted columns are declared not null. The
 * billing and shipping states are foreign references to the state table that are loaded with the
 * client, and the invoices collection is filled by ORMLite from the invoices table.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "clients")
public class ClientEntity {

    /**
     * Column names, public so query builders can use them instead of literal strings.
     */
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String EMAIL = "email";
    public static final String TELEPHONE = "telephone";
    public static final String CONTACT = "contact";
    public static final String BILLING_ADDRESS = "billing_address";
    public static final String BILLING_ZIP = "billing_zip";
    public static final String BILLING_CITY = "billing_city";
    public static final String SHIPPING_ADDRESS = "shipping_address";
    public static final String SHIPPING_ZIP = "shipping_zip";
    public static final String SHIPPING_CITY = "shipping_city";
    public static final String BILLING_STATE_ID = "billing_state_id";
    public static final String SHIPPING_STATE_ID = "shipping_state_id";
    public static final String DETAILS = "details";
    public static final String DELETED = "deleted";

    /**
     * Assigned by the database when the row is created; 0 until then.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    /**
     * Declared not null, unlike every other text column of the client.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = CODE, canBeNull = true)
    protected String code;
    @DatabaseField(columnName = EMAIL, canBeNull = true)
    protected String email;
    @DatabaseField(columnName = TELEPHONE, canBeNull = true)
    protected String telephone;
    @DatabaseField(columnName = CONTACT, canBeNull = true)
    protected String contact;
    /**
     * Billing and shipping each have their own address, zip and city columns, all optional.
     */
    @DatabaseField(columnName = BILLING_ADDRESS, canBeNull = true)
    protected String billingAddress;
    @DatabaseField(columnName = BILLING_ZIP, canBeNull = true)
    protected String billingZip;
    @DatabaseField(columnName = BILLING_CITY, canBeNull = true)
    protected String billingCity;
    @DatabaseField(columnName = SHIPPING_ADDRESS, canBeNull = true)
    protected String shippingAddress;
    @DatabaseField(columnName = SHIPPING_ZIP, canBeNull = true)
    protected String shippingZip;
    @DatabaseField(columnName = SHIPPING_CITY, canBeNull = true)
    protected String shippingCity;
    /**
     * ORMLite loads this state when the client is read, and on create it first creates the state
     * object if that object's id is still unset.
     */
    @DatabaseField(foreign = true, columnName = BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected StateEntity billingState;
    /**
     * Same loading and creating rules as the billing state; the two may point at the same state
     * row.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected StateEntity shippingState;
    @DatabaseField(columnName = DETAILS, canBeNull = true)
    protected String details;
    /**
     * Deletion flag kept as text with default "n", not as a boolean; with no setter here, only the
     * database or a subclass, through the protected field, changes it.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Holds the InvoiceEntity rows whose client reference points at this client; ORMLite sets it
     * when the client is read through a DAO.
     */
    @ForeignCollectionField
    protected ForeignCollection<InvoiceEntity> invoices;

    /**
     * Needed by ORMLite, which creates the object first and then fills its fields.
     */
    public ClientEntity() {
    }

    public int getId() {
        return id;
    }

    /**
     * Setting an id lets refresh or update address an existing row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingZip() {
        return shippingZip;
    }

    public void setShippingZip(String shippingZip) {
        this.shippingZip = shippingZip;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    /**
     * Already holds the loaded state after a read, because of auto-refresh.
     */
    public StateEntity getBillingState() {
        return billingState;
    }

    public void setBillingState(StateEntity billingState) {
        this.billingState = billingState;
    }

    public StateEntity getShippingState() {
        return shippingState;
    }

    public void setShippingState(StateEntity shippingState) {
        this.shippingState = shippingState;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDeleted() {
        return deleted;
    }

    /**
     * Null on an object made with new; only clients read through a DAO carry the collection.
     */
    public ForeignCollection<InvoiceEntity> getInvoices() {
        return invoices;
    }
}
