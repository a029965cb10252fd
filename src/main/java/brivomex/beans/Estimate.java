/*
 * Wraps an estimate row with database access through ORMLite and supplies the data a Jasper report
 * needs to print it. An instance is built empty, loaded by id, or copied from an entity read
 * elsewhere. Products for a new estimate are collected in a pending list and written after the
 * estimate row inside `insertEstimate`. `save` can also soft-delete the estimate being replaced.
 * Static helpers query only rows whose `deleted` column is 'n', except `loadEstimate` and
 * `countEstimates`. `getDataForPrint` and `getJasperParams` turn the fields into report rows and a
 * map of labels and values.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;

public class Estimate
        extends EstimateEntity
        implements Document {
    
    /**
     * Returned by `getDocumentTypeName` to identify this document kind.
     */
    public static final String TYPE_NAME = "estimate";
    
    /**
     * Column order matches each row built by `getDataForPrint`: line number, name with
     * description, quantity, unit price, amount, then a constant "0" in BREAK.
     */
    final static String[] COLUMN_NAMES = new String[] {"NO", "PRODUCT", "QUANTITY", "PRICE", "AMOUNT", "BREAK"};
    
    /**
     * Set by the id constructor or by `initDao`. `insert`, `findById`, `update` and `delete` call
     * it directly, so one of those must have run while a connection existed.
     */
    private Dao<EstimateEntity, Integer> mainDao;
    
    private JdbcConnectionSource connectionSource;
    {
        // Instance initializers run before any constructor body, so this field is already set when
        // `Estimate(Integer)` tests it for null.
        connectionSource = Common.connection.getConnection();
    }
    
    private List<EstimateProduct> lazyProducts;
    {
        // Holds products added before the estimate is stored. It starts empty so `addProduct`
        // works at once, and `saveProducts` later moves its items into the stored collection.
        lazyProducts = new ArrayList<EstimateProduct>();
    }
    
    /**
     * `printId` and `layoutId` are only kept and returned through the `Document` getters and
     * setters.
     */
    int printId = 0;
    int layoutId = 0;
    
    /**
     * Id of the estimate this one replaces; 0 means none, and `save` then skips the soft delete.
     * Keep it non-null, because `save` compares it with 0 by unboxing.
     */
    Integer formerId = 0;
    
    /**
     * Runs `this()` first, which goes through `Estimate(0)`, so a DAO is created but nothing is
     * read; then copies each entity field. `lazyProducts` stays empty, and `estimateProducts`
     * takes whatever the entity's getter returns.
     */
    public Estimate(EstimateEntity estimate) {
        this();
        
        this.id = estimate.getId();
            this.number = estimate.getNumber();
            this.issueDate = estimate.getIssueDate();
            this.validUntil = estimate.getValidUntil();
            this.companyDetails = estimate.getCompanyDetails();
            
            this.client = estimate.getClient();
            this.clientName = estimate.getClientName();
            this.clientCode = estimate.getClientCode();
            this.clientEmail = estimate.getClientEmail();
            this.clientTelephone = estimate.getClientTelephone();
            this.clientContact = estimate.getClientContact();
            
            this.clientBillingAddress = estimate.getClientBillingAddress();
            this.clientBillingZip = estimate.getClientBillingZip();
            this.clientBillingCity = estimate.getClientBillingCity();
            this.clientShippingAddress = estimate.getClientShippingAddress();
            this.clientShippingZip = estimate.getClientShippingZip();
            this.clientShippingCity = estimate.getClientShippingCity();
            
            this.isPaid = estimate.isPaid();
            this.isDraft = estimate.isDraft();
            this.totalNoTax = estimate.getTotalNoTax();
            this.totalTax = estimate.getTotalTax();
            this.totalAll = estimate.getTotalAll();
            this.internalNotes = estimate.getInternalNotes();
            this.estimateNotes = estimate.getEstimateNotes();
            this.deleted = estimate.getDeleted();
            
            this.color = estimate.getColor();
            this.poNumber = estimate.getPoNumber();
            this.pageSize = estimate.getPageSize();
            this.clientBillingState = estimate.getClientBillingState();
            this.clientShippingState = estimate.getClientShippingState();
            // When this is non-null, `getDataForPrint` and the tax summary use it and ignore
            // `lazyProducts`.
            this.estimateProducts = estimate.getEstimateProducts();
    }
    
    public Estimate() {
        // Passing 0 makes the id constructor create the DAO but skip the database read.
        this(0);
    }
    
    /**
     * With a connection present, it creates the DAO and, for a non-null, non-zero id, fills this
     * object from the row with that id. Without a connection it leaves the object with no DAO and
     * no data. Any failure is printed and rethrown unchecked.
     */
    public Estimate(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                
                if (id != null && id != 0) {
                    this.setId(id);
                    
                    // `refresh` copies the matching row's columns into this object's fields. If no
                    // row has that id it returns 0, which is ignored here, so the fields keep
                    // their defaults.
                    mainDao.refresh(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Gives a DAO to an object built while no connection was available. It asks
     * `Common.connection` for the connection again instead of using the one captured at
     * construction.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * These four are thin calls on `mainDao` and throw NullPointerException if it was never
     * created.
     */
    public void insert() throws Exception {
        mainDao.create(this);
    }
    public EstimateEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }
    public void update() throws Exception {
        mainDao.update(this);
    }
    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    // Saves this estimate as a new row and marks the one it replaces as deleted
    @Override
    public void save() throws Exception {
        // The insert and the soft delete run in one callable. If the insert throws, the callable
        // stops before the update, so the former estimate stays live.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
        // `insertEstimate` opens its own `callInTransaction` on the same connection source, nested
        // inside this one.
        insertEstimate(connectionSource, Estimate.this);
        
        // 0 means a brand-new estimate, so there is no older row to retire.
        if (formerId != 0) {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            
            UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao.updateBuilder();
            // A soft delete: the row stays in the table, but the queries here that filter on
            // deleted='n' no longer see it. `countEstimates` still counts it.
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
        }
                return null;
            }
        });
    }
    
    /**
     * Creates the estimate row first and then the products. Adding to an ORMLite foreign
     * collection writes each child row with a reference to the estimate, so the estimate must
     * already exist when `saveProducts` runs.
     */
    public static void insertEstimate(final JdbcConnectionSource connectionSource, final Estimate estimate)
            throws SBDaoException, SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            
            // Holds the transaction body; `call` only delegates to it.
            public Void doInsert() throws Exception {
                Dao<EstimateEntity, Integer> estimateDao;
                
                estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                estimateDao.create(estimate);
                estimate.saveProducts(connectionSource);
                
                return null;
            }
            
            @Override
            public Void call() throws Exception {
                return doInsert();
            }
            
        });
    }
    
    /**
     * Returns the latest issue date among live estimates, parsed with `Common.dbDateFormat`. It
     * starts from the current time, so any failure in the query or the parse returns now.
     */
    public static Date getLastIssueDate(SBConnection connection) {
        Date ret = new Date();
        
        try {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            
            GenericRawResults<String[]> rawResults = estimateDao.queryRaw("SELECT MAX(issue_date) from estimate where deleted='n'",
                    new String[0]);
            List<String[]> results = rawResults.getResults();
            
            // With no live rows, MAX yields a single null cell, so the parse fails and the catch
            // keeps the current date.
            String date = results.get(0)[0];
            
            ret = Common.dbDateFormat.parse(date);
        } catch (Exception ex) {
            // falls back to the current date
        }
        
        return ret;
    }
    
    // True when most of the last three estimates carry a P.O. number
    public static boolean hasPoNumbers(SBConnection connection) {
        // `true` is returned only when the query throws SQLException; otherwise the result comes
        // from the counts.
        boolean ret = true;
        
        int yes;
        int no;
        
        try {
            Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            
            // Sorting by id descending picks the three most recently created live rows.
            GenericRawResults<String> rawResults = estimatesDao.queryRaw("SELECT po_number from estimate WHERE deleted='n' ORDER BY id DESC LIMIT 3",
                    new RawRowMapper<String>() {
                        // Maps each raw row to its only selected column, `po_number`; `mapRow`
                        // delegates here.
                        public String mapResult(String[] columnNames, String[] resultColumns) {
                            return resultColumns[0];
                        }
                        @Override
                        public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return mapResult(columnNames, resultColumns);
                        }
                    }, new String[0]);
            
            yes = 0;
            no = 0;
            
            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                // Null and empty both count as missing. For "A1", null, "" this gives yes=1, no=2
                // and returns false; one of each, or no rows at all, also gives false because the
                // test is a strict majority.
                if (po != null && !po.isEmpty()) {
                    yes++;
                } else {
                    no++;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
        
        return yes > no;
    }
    
    /**
     * Returns null for a null id or when no row has that id, detected by `refresh` returning 0. It
     * does not check the `deleted` column, so retired estimates load too.
     */
    public static Estimate loadEstimate(JdbcConnectionSource connectionSource, Integer id)
            throws Exception {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        
        if (id != null) {
            // The no-arg constructor builds its own DAO, but the refresh below uses the DAO made
            // from the given connection source.
            Estimate estimate = new Estimate();
            estimate.setId(id);
            
            if (estimateDao.refresh(estimate) != 0) {
                return estimate;
            }
        }
        
        return null;
    }
    
    /**
     * Finds a live estimate by number and returns it through the copy constructor, so its
     * `lazyProducts` list is empty. If several live rows share the number, the first one the query
     * returns is used; none gives null.
     */
    public static Estimate findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").prepare();
        // The `SelectArg` is bound after `prepare`, so the number is sent as a query parameter.
        selectArg.setValue(number);
        
        List<EstimateEntity> list = estimateDao.query(pq);
        if (list != null && list.size() > 0) {
            return new Estimate(list.get(0));
        }
        
        return null;
    }
    
    /**
     * Reports whether a live estimate has a larger number yet an earlier issue date than the given
     * pair. Numbers containing non-digits, as judged by `Common.hasNonDigits`, return false
     * without querying. For example, a live estimate numbered 15 dated before the given date,
     * checked against number 12, gives a count of 1 and true.
     */
    public static boolean hasHigherNumberEarlierDate(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        if (Common.hasNonDigits(number)) {
            return false;
        }
        
        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        
        // Numbers are compared as integers after CAST, so "9" is lower than "10". Dates are
        // compared as text in `Common.dbDateFormat`, and both comparisons are strict.
        GenericRawResults<String[]> queryRaw = estimatesDao.queryRaw("SELECT count(*) FROM estimate "
                + "WHERE CAST(number as integer) > " + number + " AND issue_date < '" + Common.dbDateFormat.format(date) + "' "
                + "AND deleted = 'n'", new String[0]);
        
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        
        // COUNT(*) comes back as text in the single cell of the single row.
        return Integer.parseInt(get[0]) > 0;
    }
    
    /**
     * Mirror of `hasHigherNumberEarlierDate`: it looks for a live estimate with a smaller number
     * but a strictly later issue date. For example, estimate 8 dated after the given date, checked
     * against number 12, returns true.
     */
    public static boolean hasLowerNumberLaterDate(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        if (Common.hasNonDigits(number)) {
            return false;
        }
        
        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        
        GenericRawResults<String[]> queryRaw = estimatesDao.queryRaw("SELECT count(*) FROM estimate "
                + "WHERE CAST(number as integer) < " + number + " AND issue_date > '" + Common.dbDateFormat.format(date) + "' "
                + "AND deleted = 'n'", new String[0]);
        
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        
        return Integer.parseInt(get[0]) > 0;
    }
    
    /**
     * `countOf` has no filter, so soft-deleted rows are included.
     */
    public static long countEstimates(SBConnection connection) throws SBDaoException, SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
        return estimateDao.countOf();
    }
    
    public Dao<EstimateEntity, Integer> getMainDao() {
        return mainDao;
    }
    
    public void setMainDao(Dao<EstimateEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }
    
    public List<EstimateProduct> getLazyProducts() {
        return lazyProducts;
    }
    
    /**
     * Replacing the list with null would make `addProduct` throw and make printing skip pending
     * products.
     */
    public void setLazyProducts(List<EstimateProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }
    
    /**
     * Only changes the in-memory list; nothing is written until `saveProducts`.
     */
    public void addProduct(EstimateProduct product) {
        lazyProducts.add(product);
    }
    
    /**
     * Removes the first element equal to `product`, and does nothing if none is found. Rows
     * already stored are untouched.
     */
    public void removeProduct(EstimateProduct product) {
        lazyProducts.remove(product);
    }
    
    /**
     * Replaces `estimateProducts` with an empty ORMLite foreign collection tied to this estimate,
     * then adds each pending product, which writes its row. This estimate must already have its
     * id, as `insertEstimate` ensures.
     */
    public void saveProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        estimateDao.assignEmptyForeignCollection(this, "estimateProducts");
        for (EstimateProduct item : lazyProducts) {
            estimateProducts.add(item);
        }
    }
    
    @Override
    public String getSerie() {
        return null;
    }
    
    @Override
    public String getNumber() {
        return number;
    }
    
    @Override
    public int getPrintId() {
        return printId;
    }
    
    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }
    
    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES;
    }
    
    @Override
    public Object[][] getDataForPrint() {
        ArrayList<String[]> data = new ArrayList<String[]>();
        
        int precision = 2;
        
        String name;
        boolean description;
        
        int no = 1;
        
        CompanyDetailsEntity cd = companyDetails;
        
        if (estimateProducts != null) {
            for (EstimateProductEntity invEntity : estimateProducts) {
                // A null or empty description adds nothing to the name, so no dangling " - "
                // appears.
                description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                name = invEntity.getName() + (description ? " - " + invEntity.getDescription() : "");
                
                data.add(new String[]{
                    String.valueOf(no), name, invEntity.getQuantity().toPlainString(),
                    invEntity.getPrice().setScale(precision, RoundingMode.HALF_UP).toPlainString(),
                    invEntity.getTotalAll().setScale(precision, RoundingMode.HALF_UP).toPlainString(), "0"
                });
                
                no++;
            }
        } else if (lazyProducts != null) {
            for (EstimateProduct invEntity : lazyProducts) {
                description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                name = invEntity.getName() + (description ? " - " + invEntity.getDescription() : "");
                
                data.add(new String[]{
                    String.valueOf(no), name, invEntity.getQuantity().toPlainString(),
                    invEntity.getPrice().toPlainString(),
                    invEntity.getTotalAll().toPlainString(), "0"
                });
                
                no++;
            }
        }
        
        // With no products the report still gets one blank row of six cells.
        if (data.size() == 0) {
            data.add(new String[]{"", "", "", "", "", ""});
        }
        
        return data.toArray(new String[0][]);
    }
    
    @Override
    public Object[][] getDataForPrintAlb() {
        return null;
    }
    
    @Override
    public int getLayoutId() {
        return layoutId;
    }
    
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
    
    @Override
    public Map<String, Object> getJasperParams() {
        CompanyDetailsEntity cd;
        cd = companyDetails;
        
        Map<String, Object> params = new HashMap<String, Object>();
        
        int precision = 2;
        
        params.put("detail_no", "No");
        params.put("detail_product", "Product / Service Name");
        params.put("detail_quantity", "Quantity");
        params.put("detail_price", "Unit Price");
        params.put("detail_amount", "Amount");
        
        if (cd != null && cd.getCurrency() != null) {
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        } else {
            params.put("currency_symbol", "");
        }
        
        params.put("title_txt_document", "Estimate");
        if (number != null) {
            params.put("title_document_numbrer", number);
        } else {
            params.put("title_document_numbrer", "");
        }
        
        params.put("title_txt_amount_due", "Amount Due");
        // A paid estimate shows "0.00" due whatever its total.
        if (isPaid) {
            params.put("title_amount_due", "0.00");
        } else if (totalAll != null) {
            params.put("title_amount_due", totalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString());
        } else {
            params.put("title_amount_due", "");
        }
        
        params.put("title_txt_document_date", "Estimate Date");
        if (issueDate != null) {
            params.put("title_document_date", Common.longDateFormat.format(issueDate));
        } else {
            params.put("title_document_date", "");
        }
        
        params.put("title_txt_due_date", "Valid Until");
        if (validUntil != null) {
            params.put("title_due_date", Common.longDateFormat.format(validUntil));
        } else {
            params.put("title_due_date", "");
        }
        
        if (poNumber != null && !poNumber.isEmpty()) {
            params.put("title_txt_po_number", "P.O. Number");
            params.put("title_po_number", poNumber);
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }
        
        if (companyDetails != null) {
            String logo = companyDetails.getLogo();
            if (logo != null && !logo.isEmpty() && (new File(Common.logosDir + logo)).isFile()) {
                params.put("title_logo", Common.logosDir + logo);
            } else {
                params.put("title_logo", "");
            }
            
            // Address "1 Main St" with ZIP "9000" gives "1 Main St, ZIP 9000". With no address it
            // gives ", ZIP 9000", which becomes "ZIP 9000" once the comma is removed and the text
            // trimmed. With neither it gives "".
            String zip = (companyDetails.getZip() != null && !companyDetails.getZip().isEmpty()) ? ", ZIP " + companyDetails.getZip() : "";
            String address = "";
            if (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) {
                address = companyDetails.getAddress() + zip;
            } else {
                address = zip.replace(",", "").trim();
            }
            params.put("title_provider_company_name", companyDetails.getName());
            params.put("title_provider_address", address);
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_web", companyDetails.getWebsite());
            
            StateEntity state = companyDetails.getState();
            if (state != null) {
                // Joins the non-empty parts in the order city, state, country with ", ". For
                // example, city "Lyon", empty state and country "France" give "Lyon, France".
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty())
                    s = state.getCity();
                if (state.getState() != null && !state.getState().isEmpty())
                    s = s + ", " + state.getState();
                if (state.getCountry() != null && !state.getCountry().isEmpty())
                    s = s + ", " + state.getCountry();
                
                params.put("title_provider_location", s);
            }
            
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                params.put("title_provider_additional_details", companyDetails.getDetails());
            } else {
                params.put("title_provider_additional_details", "");
            }
        } else {
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
        }
        
        if (clientName != null) {
            params.put("title_billing_company_name", clientName);
        } else {
            params.put("title_billing_company_name", "");
        }
        
        // Same ZIP rule as the company address, using the client's billing fields.
        String zipB = (clientBillingZip != null && !clientBillingZip.isEmpty()) ? ", ZIP " + clientBillingZip : "";
        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            params.put("title_billing_address", clientBillingAddress + zipB);
        } else {
            params.put("title_billing_address", "" + zipB.replace(",", "").trim());
        }
        if (clientTelephone != null) {
            params.put("title_billing_phone", clientTelephone);
        } else {
            params.put("title_billing_phone", "");
        }
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");
        
        // Without a client, or without a billing state, the location keeps the "" set above.
        if (client != null) {
            StateEntity state = getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty())
                    s = state.getCity();
                if (state.getState() != null && !state.getState().isEmpty())
                    s = s + ", " + state.getState();
                if (state.getCountry() != null && !state.getCountry().isEmpty())
                    s = s + ", " + state.getCountry();
                
                params.put("title_billing_location", s);
            }
        }
        
        
        // The shipping block reuses the client name and telephone and differs only in its address,
        // ZIP and state.
        if (clientName != null) {
            params.put("title_shipping_company_name", clientName);
        } else {
            params.put("title_shipping_company_name", "");
        }
        
        String zipS = (clientShippingZip != null && !clientShippingZip.isEmpty()) ? ", ZIP " + clientShippingZip : "";
        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            params.put("title_shipping_address", clientShippingAddress + zipS);
        } else {
            params.put("title_shipping_address", zipS.replace(",", "").trim());
        }
        if (clientTelephone != null) {
            params.put("title_shipping_phone", clientTelephone);
        } else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        
        if (client != null) {
            StateEntity state = getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty())
                    s = state.getCity();
                if (state.getState() != null && !state.getState().isEmpty())
                    s = s + ", " + state.getState();
                if (state.getCountry() != null && !state.getCountry().isEmpty())
                    s = s + ", " + state.getCountry();
                
                params.put("title_shipping_location", s);
            }
        }
        
        
        params.put("bottom_txt_subtotal", "Subtotal");
        if (estimateNotes != null) {
            params.put("bottom_notes", estimateNotes);
        } else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", "");
        
        params.put("bottom_txt_total_document", "Total Estimate");
        if (totalNoTax != null) {
            params.put("bottom_subtotal", totalNoTax.setScale(precision, RoundingMode.HALF_UP).toPlainString());
        } else {
            params.put("bottom_subtotal", "");
        }
        
        BigDecimal val;
        // Sums item tax per label "name (percent%)" and skips items whose tax id matches
        // `Common.tax`. For example, two items under "VAT (20%)" with tax 2.00 and 3.50 give one
        // line of 5.50. `LinkedHashMap` keeps labels in the order they first appear among the
        // products.
        if (totalTax != null) {
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<String, BigDecimal>();
            
            if (estimateProducts != null) {
                for (EstimateProductEntity invEntity : estimateProducts) {
                    TaxEntity t = invEntity.getTax();
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }
                    
                    val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    if (val == null) {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", invEntity.getTotalTax());
                    } else {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(invEntity.getTotalTax()));
                    }
                }
            } else if (lazyProducts != null) {
                for (EstimateProduct invEntity : lazyProducts) {
                    TaxEntity t = invEntity.getTax();
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }
                    
                    val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    if (val == null) {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", invEntity.getTotalTax());
                    } else {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(invEntity.getTotalTax()));
                    }
                }
            }
            
            // Two newline-joined strings are built in step so each tax label sits on the same line
            // as its amount in the report.
            StringBuffer sbTaxes = new StringBuffer();
            StringBuffer sbValues = new StringBuffer();
            for (String key : taxes.keySet()) {
                if (sbTaxes.length() > 0) {
                    sbTaxes.append("\n");
                }
                sbTaxes.append(key);
                
                if (sbValues.length() > 0) {
                    sbValues.append("\n");
                }
                sbValues.append(taxes.get(key).setScale(precision, RoundingMode.HALF_UP).toPlainString());
            }
            
            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // When every item was skipped, the subtotal label and value are blanked as well,
            // leaving only the total.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            params.put("bottom_tax", sbValues.toString());
        }
        
        if (totalAll != null) {
            params.put("bottom_total_document", totalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString());
        } else {
            params.put("bottom_total_document", "");
        }
        
        return params;
    }
    
    @Override
    public String getDocumentTypeName() {
        return TYPE_NAME;
    }
    
    @Override
    public String getSaveFilePath() {
        return Common.config.getValue("estimates_save_path");
    }
    
    @Override
    public void setSaveFilePath(String path) {
        Common.config.setValue("estimates_save_path", path);
    }
    
    @Override
    public int getClientId() {
        return client.getId();
    }
    
    @Override
    public String getColorText() {
        return color;
    }
    
    @Override
    public void setColorText(String color) {
        this.color = color;
    }
    
    @Override
    public String getPageSizeText() {
        return pageSize.getFormat();
    }
    
    public Integer getFormerId() {
        return formerId;
    }
    
    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }
    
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
        final Estimate other = (Estimate) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.validUntil != other.validUntil && (this.validUntil == null || !this.validUntil.equals(other.validUntil))) {
            return false;
        }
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
        if (this.isPaid != other.isPaid) {
            return false;
        }
        if (this.isDraft != other.isDraft) {
            return false;
        }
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
        return true;
    }
}
