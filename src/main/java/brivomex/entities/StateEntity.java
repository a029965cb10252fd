/*
 * Maps one row of the states table through ORMLite: a place given by city, county, state and
 * country, each optional. Companies, clients and invoices point at such rows, and five collections
 * give the rows that refer to this one; ORMLite fills them on the entities it reads. Client and
 * invoice rows each hold two such references, billing and shipping, so each collection names the
 * field it follows.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "states")
public class StateEntity {

    public static final String STATE = "state";
    public static final String COUNTY = "county";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";

    @DatabaseField(generatedId = true)
    protected int id;
    @DatabaseField(columnName = STATE, canBeNull = true)
    protected String state;
    @DatabaseField(columnName = COUNTY, canBeNull = true)
    protected String county;
    @DatabaseField(columnName = CITY, canBeNull = true)
    protected String city;
    @DatabaseField(columnName = COUNTRY, canBeNull = true)
    protected String country;
    /**
     * Rows of CompanyDetailsEntity whose state field holds this row's id.
     */
    @ForeignCollectionField(foreignFieldName = "state")
    protected ForeignCollection<CompanyDetailsEntity> companyDetails;
    /**
     * Clients whose billingState points here. A client that uses one place for both billing and
     * shipping appears both in this collection and in the shipping one.
     */
    @ForeignCollectionField(foreignFieldName = "billingState")
    protected ForeignCollection<ClientEntity> clientsBillingState;
    @ForeignCollectionField(foreignFieldName = "shippingState")
    protected ForeignCollection<ClientEntity> clientsShippingState;
    /**
     * Invoices keep their own billing and shipping references, through clientBillingState and
     * clientShippingState, so these two collections can differ from the clients' ones.
     */
    @ForeignCollectionField(foreignFieldName = "clientBillingState")
    protected ForeignCollection<InvoiceEntity> invoicesBillingState;
    @ForeignCollectionField(foreignFieldName = "clientShippingState")
    protected ForeignCollection<InvoiceEntity> invoicesShippingState;

    public StateEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public ForeignCollection<CompanyDetailsEntity> getCompanyDetails() {
        return companyDetails;
    }

    public ForeignCollection<ClientEntity> getClientsBillingState() {
        return clientsBillingState;
    }

    public ForeignCollection<ClientEntity> getClientsShippingState() {
        return clientsShippingState;
    }

    public ForeignCollection<InvoiceEntity> getInvoicesBillingState() {
        return invoicesBillingState;
    }

    public ForeignCollection<InvoiceEntity> getInvoicesShippingState() {
        return invoicesShippingState;
    }
}
