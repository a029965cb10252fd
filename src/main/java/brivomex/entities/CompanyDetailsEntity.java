/*
 * Maps one row of the company_details table. It holds the company's name, address and contact
 * columns, a logo string and details, and of these only the name is declared not null. Its state
 * and currency are foreign references loaded with the row, and its invoices collection is filled
 * by ORMLite.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "company_details")
public class CompanyDetailsEntity {

    /**
     * Column names for queries, so callers need not repeat the literal strings.
     */
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String ZIP = "zip";
    public static final String CITY = "city";
    public static final String EMAIL = "email";
    public static final String TELEPHONE = "telephone";
    public static final String WEBSITE = "website";
    public static final String LOGO = "logo";
    public static final String DETAILS = "details";
    public static final String STATE_ID = "state_id";
    public static final String CURRENCY_ID = "currency_id";

    /**
     * Assigned by the database on create; 0 until then, and refresh needs it set.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = ADDRESS, canBeNull = true)
    protected String address;
    @DatabaseField(columnName = ZIP, canBeNull = true)
    protected String zip;
    @DatabaseField(columnName = CITY, canBeNull = true)
    protected String city;
    @DatabaseField(columnName = EMAIL, canBeNull = true)
    protected String email;
    @DatabaseField(columnName = TELEPHONE, canBeNull = true)
    protected String telephone;
    @DatabaseField(columnName = WEBSITE, canBeNull = true)
    protected String website;
    /**
     * Stored as plain text; this class neither reads nor checks what it names.
     */
    @DatabaseField(columnName = LOGO, canBeNull = true)
    protected String logo;
    @DatabaseField(columnName = DETAILS, canBeNull = true)
    protected String details;
    /**
     * Read with the row; on create, a state object whose id is unset is created first.
     */
    @DatabaseField(foreign = true, columnName = STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected StateEntity state;
    /**
     * Same rules for the currency, so a read company row comes with its CurrencyEntity loaded
     * whenever the column holds an id.
     */
    @DatabaseField(foreign = true, columnName = CURRENCY_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
    protected CurrencyEntity currency;
    /**
     * InvoiceEntity rows whose company reference points here; set by ORMLite on objects read
     * through a DAO.
     */
    @ForeignCollectionField
    protected ForeignCollection<InvoiceEntity> invoices;

    /**
     * ORMLite builds the object with this constructor and then fills its fields.
     */
    public CompanyDetailsEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public StateEntity getState() {
        return state;
    }

    public void setState(StateEntity state) {
        this.state = state;
    }

    /**
     * Returns the loaded currency, or null when the column holds no id.
     */
    public CurrencyEntity getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }

    /**
     * Null for an object made with new, since only DAO reads set the collection.
     */
    public ForeignCollection<InvoiceEntity> getInvoices() {
        return invoices;
    }
}
