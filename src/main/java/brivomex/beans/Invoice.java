/*
 * Wraps a stored invoice row with database access, report data and save logic. Instances are built
 * empty, loaded by id through refresh, or copied field by field from an already loaded entity.
 * Line items wait in an in-memory list until insertWithProducts creates the row and attachProducts
 * moves them into the stored collection. save runs that insert in one transaction together with
 * linking a source estimate, soft-deleting a replaced invoice and recording a pending payment.
 * Static helpers query recent invoices to suggest defaults such as due terms and PO numbers, while
 * getJasperParams and getDataForPrint turn the fields into report parameters and table rows.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;

/**
 * Document implementation on top of InvoiceEntity: the inherited fields are the columns ORMLite
 * reads and writes, while the fields declared here carry no column annotations and hold in-memory
 * state used while saving and printing.
 */
public class Invoice extends InvoiceEntity implements Document {

    /**
     * Returned by getDocumentTypeName; with its first letter capitalized it also starts the online
     * payment description, as in "Invoice 42".
     */
    public static final String DOCUMENT_TYPE = "invoice";
    /**
     * Header order for the printed table; every row built by getDataForPrint fills these six
     * columns in this order, with the BREAK column set to "0".
     */
    final static String[] columnNames = new String[]{"NO", "PRODUCT", "QUANTITY", "PRICE", "AMOUNT", "BREAK"};
    /**
     * Set by the constructors or initMainDao; insert, update, delete and findEntityById all go
     * through it, so it stays null when no connection was available at construction.
     */
    private Dao<InvoiceEntity, Integer> mainDao;
    /**
     * Taken from the shared connection when the object is created; a null value makes the Integer
     * constructor skip Dao setup entirely.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Items added before saving; attachProducts copies them into the stored collection, and both
     * print paths fall back to this list when invoiceProducts is null.
     */
    private List<InvoiceProduct> lazyProducts = new ArrayList<>();
    int printId = 0;
    int layoutId = 0;
    /**
     * When set, save inserts an EstimateConversion that links this invoice to the estimate.
     */
    private Estimate estimate = null;
    /**
     * Id of an invoice this one replaces, with 0 meaning none; save soft-deletes that row, and
     * getJasperParams sums paid amounts against this id instead of the invoice's own.
     */
    private Integer formerId = 0;
    /**
     * Pending payment written by save only when invoicePayment is also set; while present,
     * getJasperParams subtracts its amount instead of querying stored payments.
     */
    private Payment payment = null;
    private InvoicePayment invoicePayment = null;

    /**
     * this(0) sets up the Dao without loading any row, then each column value is copied from the
     * entity, so the result matches it without a second query; invoiceProducts is assigned as the
     * same collection reference.
     */
    public Invoice(InvoiceEntity invoicesEntity) {
        this(0);
        this.id = invoicesEntity.getId();
        this.number = invoicesEntity.getNumber();
        this.issueDate = invoicesEntity.getIssueDate();
        this.dueDate = invoicesEntity.getDueDate();
        this.companyDetails = invoicesEntity.getCompanyDetails();
        this.client = invoicesEntity.getClient();
        this.clientName = invoicesEntity.getClientName();
        this.clientCode = invoicesEntity.getClientCode();
        this.clientEmail = invoicesEntity.getClientEmail();
        this.clientTelephone = invoicesEntity.getClientTelephone();
        this.clientContact = invoicesEntity.getClientContact();
        this.clientBillingAddress = invoicesEntity.getClientBillingAddress();
        this.clientBillingZip = invoicesEntity.getClientBillingZip();
        this.clientBillingCity = invoicesEntity.getClientBillingCity();
        this.clientShippingAddress = invoicesEntity.getClientShippingAddress();
        this.clientShippingZip = invoicesEntity.getClientShippingZip();
        this.clientShippingCity = invoicesEntity.getClientShippingCity();
        this.isPaid = invoicesEntity.isPaid();
        this.isDraft = invoicesEntity.isDraft();
        this.totalNoTax = invoicesEntity.getTotalNoTax();
        this.totalTax = invoicesEntity.getTotalTax();
        this.totalAll = invoicesEntity.getTotalAll();
        this.internalNotes = invoicesEntity.getInternalNotes();
        this.invoiceNotes = invoicesEntity.getInvoiceNotes();
        this.deleted = invoicesEntity.getDeleted();
        this.color = invoicesEntity.getColor();
        this.poNumber = invoicesEntity.getPoNumber();
        this.pageSize = invoicesEntity.getPageSize();
        this.clientBillingState = invoicesEntity.getClientBillingState();
        this.clientShippingState = invoicesEntity.getClientShippingState();
        this.invoiceProducts = invoicesEntity.getInvoiceProducts();
        this.payEmail = invoicesEntity.getPayEmail();
        this.isPayOnline = invoicesEntity.isPayOnline();
    }

    public Invoice() {
        this(0);
    }

    /**
     * Loads the row with the given id into this object through refresh; a null or 0 id leaves an
     * empty object ready for insert, and an id with no matching row leaves only the id set.
     * Failures while creating the Dao or loading are printed and rethrown unchecked.
     */
    public Invoice(Integer id) {
        if (connectionSource != null) {
            try {
                this.mainDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    this.mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Rebinds mainDao to the current shared connection, for instances whose Dao was never created
     * because no connection existed at construction.
     */
    public void initMainDao() {
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Single-row operations only; products, estimate links, replaced invoices and payments are
     * handled by save, not here.
     */
    public void insert() throws Exception {
        this.mainDao.create(this);
    }

    public InvoiceEntity findEntityById(Integer id) throws Exception {
        return this.mainDao.queryForId(id);
    }

    public void update() throws Exception {
        this.mainDao.update(this);
    }

    public void delete() throws Exception {
        this.mainDao.delete(this);
    }

    /**
     * Runs all steps inside one transaction on connectionSource, so an exception in any step rolls
     * the whole save back. The invoice is inserted first because the estimate conversion, the
     * payment reassignment and the invoice payment all need its generated id.
     */
    @Override
    public void save() throws Exception {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
        insertWithProducts(connectionSource, Invoice.this);
        if (Invoice.this.estimate != null) {
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(Invoice.this.estimate);
            ec.setInvoice(Invoice.this);
            ec.insert();
        }
        // Replacement flow: the former row gets deleted = 'y', which hides it from every query in
        // this class that filters on deleted = 'n'.
        if (Invoice.this.formerId != 0) {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", Invoice.this.formerId);
            updateBuilder.update();
            // Payments are moved from the former invoice to the new id only when this invoice is
            // paid and countPayments reports more than one for the former id.
            if (Invoice.this.isPaid && InvoicePayment.countPayments(connectionSource, Invoice.this.formerId) > 1) {
                InvoicePayment.reassignInvoice(connectionSource, Invoice.this.formerId, Invoice.this.id);
            }
        }
        // The payment is inserted before being attached so that the invoice payment row refers to
        // a stored payment.
        if (Invoice.this.payment != null && Invoice.this.invoicePayment != null) {
            Invoice.this.payment.insert();
            Invoice.this.invoicePayment.setPayment(Invoice.this.payment);
            Invoice.this.invoicePayment.insert();
        }
                return null;
            }
        });
    }

    /**
     * create fills in the generated id on the invoice, which the foreign collection set up in
     * attachProducts needs before items can be stored against it; both steps share their own
     * transaction.
     */
    public static void insertWithProducts(JdbcConnectionSource connectionSource, final Invoice invoice) throws SBDaoException, SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                        invoicesDao.create(invoice);
                        invoice.attachProducts(connectionSource);
                        return null;
                    }
                });
    }

    /**
     * Returns null for a null id or when refresh loads no row, since refresh reports how many rows
     * it read; unlike findByNumber this does not filter out soft-deleted invoices.
     */
    public static Invoice findById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        if (id != null) {
            Invoice invoice = new Invoice();
            invoice.setId(id);
            if (invoicesDao.refresh(invoice) != 0) {
                return invoice;
            }
        }
        return null;
    }

    /**
     * True when a non-deleted invoice with a numerically larger number was issued before the given
     * date; for example number "12" with an invoice "15" dated earlier gives true. A number
     * containing non-digits returns false before any query runs.
     */
    public static boolean existsNewerBefore(JdbcConnectionSource connectionSource, String number, java.util.Date date) throws Exception {
        if (Common.hasNonDigits(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // count(*) yields exactly one row, so the first result's column 0 holds the count as text.
        GenericRawResults<String[]> queryRaw = invoiceDao.queryRaw("SELECT count(*) FROM invoices WHERE CAST(number as integer) > " + number + " AND issue_date < '" + Common.isoDateFormat.format(date) + "' AND deleted = 'n'", new String[]{});
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return (Integer.parseInt(get[0]) > 0);
    }

    /**
     * Counterpart of existsNewerBefore: true when a smaller number was issued after the date, e.g.
     * number "12" with an invoice "9" dated later.
     */
    public static boolean existsOlderAfter(JdbcConnectionSource connectionSource, String number, java.util.Date date) throws Exception {
        if (Common.hasNonDigits(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        GenericRawResults<String[]> queryRaw = invoiceDao.queryRaw("SELECT count(*) FROM invoices WHERE CAST(number as integer) < " + number + " AND issue_date >'" + Common.isoDateFormat.format(date) + "' AND deleted = 'n'", new String[]{});
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return (Integer.parseInt(get[0]) > 0);
    }

    /**
     * The number is bound through the SelectArg after prepare; only non-deleted rows match, and
     * when several share the number the first one returned is wrapped through the copy
     * constructor.
     */
    public static Invoice findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq = invoicesDao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").prepare();
        selectArg.setValue(number);
        List<InvoiceEntity> list = invoicesDao.query(pq);
        if (list != null && list.size() > 0) {
            return new Invoice(list.get(0));
        } else {
            return null;
        }
    }

    /**
     * countOf applies no filter, so soft-deleted invoices are included in the total.
     */
    public static long countAll(final SBConnection connection) throws SBDaoException, SQLException {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
        return invoicesDao.countOf();
    }

    /**
     * Turns the usual term of recent invoices into its label; the custom bucket 100 and the
     * failure value -1 both end up as "Due On The Specified Date".
     */
    public static String getDueText(final SBConnection connection) {
        return formatDueTerms(getMostCommonDueDays(connection));
    }

    /**
     * Example: 30 gives "Net 30", 0 gives "Due On Receipt", and 20 or -1 fall to the last branch.
     */
    public static String formatDueTerms(long days) {
        if (days == 10 || days == 15 || days == 30 || days == 45 || days == 60 || days == 90) {
            return "Net " + days;
        } else if (days == 0) {
            return "Due On Receipt";
        } else {
            return "Due On The Specified Date";
        }
    }

    /**
     * @return the mainDao
     */
    public Dao<InvoiceEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<InvoiceEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    /**
     * @return the lazyProducts
     */
    public List<InvoiceProduct> getLazyProducts() {
        return lazyProducts;
    }

    /**
     * @param lazyProducts the lazyProducts to set
     */
    public void setLazyProducts(List<InvoiceProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Changes only the in-memory list; nothing reaches the database until attachProducts runs.
     */
    public void addProduct(InvoiceProduct product) {
        lazyProducts.add(product);
    }

    public void removeProduct(InvoiceProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * Replaces invoiceProducts with an empty foreign collection bound to this invoice and then
     * adds each pending item; with ORMLite, adding to such a collection also inserts the item, so
     * the invoice must already have an id. Items added to lazyProducts afterwards are not
     * attached.
     */
    public void attachProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        invoicesDao.assignEmptyForeignCollection(this, "invoiceProducts");
        for (InvoiceProduct item : lazyProducts) {
            this.invoiceProducts.add(item);
        }

    }

    // Most frequent due term (in days) among the last three invoices; 100 stands for a custom term
    public static int getMostCommonDueDays(SBConnection connection) {
        // -1 is the result when there are no non-deleted invoices or the query fails.
        int ret = -1;
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            // The inner query takes the three latest non-deleted invoices by id and computes due
            // minus issue in whole days, using a fixed fallback when due_date is null and
            // collapsing any value outside the listed terms into 100. The outer query groups equal
            // values and sorts by frequency, so days 30, 30, 15 put 30 first; with three distinct
            // values the vt.id ordering decides.
            GenericRawResults<Integer> rawResults = invoicesDao.queryRaw("SELECT COUNT(days) AS cdays,vt.days FROM( SELECT id, CASE WHEN (CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) NOT IN (0,10,15,30,45,60,90)) THEN 100 ELSE CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) END AS days FROM invoices WHERE deleted = 'n' ORDER BY id DESC LIMIT 3 ) AS vt GROUP BY vt.days ORDER BY COUNT(days) DESC, vt.id DESC",
                    new RawRowMapper<Integer>() {

                        // Parses the days column; a null or non-numeric value makes parseInt throw
                        // and the row maps to 0.
                        public Integer mapDays(String[] columnNames, String[] resultColumns) {
                            int days = 0;
                            try {
                                days = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException e) {
                            }
                            return days;
                        }

                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return mapDays(columnNames, resultColumns);
                        }
                    },
                    new String[]{});
            // The first row is the most frequent bucket from the query ordering.
            List<Integer> days = rawResults.getResults();
            if (days.size() <= 0) {
                return ret;
            } else {
                return days.get(0);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks at the three latest non-deleted invoices and returns true when more of them have a PO
     * number than lack one; two filled and one empty gives true, while no invoices gives false
     * because 0 > 0 fails. A query failure returns true.
     */
    public static boolean hasMostlyPoNumbers(SBConnection connection) {
        int yes, no;
        boolean ret = true;
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String> rawResults = invoicesDao.queryRaw("SELECT po_number from invoices WHERE deleted = 'n' ORDER BY id DESC LIMIT 3", new RawRowMapper<String>() {

                public String mapPoNumber(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0];
                }

                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return mapPoNumber(columnNames, resultColumns);
                }
            },
                    new String[]{});
            yes = no = 0;
            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                // Null and empty strings both count as having no PO number.
                if (po == null || po.isEmpty()) {
                    no++;
                } else {
                    yes++;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
        return yes > no;
    }

    /**
     * Latest issue date among non-deleted invoices; any exception while querying or parsing falls
     * back to the time of the call.
     */
    public static java.util.Date getLastIssueDate(SBConnection connection) {
        java.util.Date ret = new java.util.Date();
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String[]> rawResults = invoicesDao.queryRaw("SELECT MAX(issue_date) from invoices where deleted='n'", new String[]{});
            List<String[]> results = rawResults.getResults();
            String[] get = results.get(0);
            String date = get[0];
            return Common.isoDateFormat.parse(date);
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * @return the serie
     */
    @Override
    public String getSerie() {
        // Invoices carry no series value, so the document interface receives null.
        return null;
    }

    /**
     * @return the number
     */
    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public int getPrintId() {
        return printId;
    }

    /**
     * @param printId the printId to set
     */
    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        // Returns the shared static array itself, not a copy.
        return columnNames;
    }

    /**
     * @return the body
     */
    @Override
    public Object[][] getDataForPrint() {
        // Builds one row per line item, numbered from 1; stored invoiceProducts take priority and
        // lazyProducts are used only when that collection is null.
        ArrayList<String[]> data = new ArrayList<>();
        final int precision = 2;
        int no = 1;
        CompanyDetailsEntity cd = companyDetails;
        if (invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : invoiceProducts) {
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                // Name and description are joined with " - ", so "Widget" with "blue" becomes
                // "Widget - blue"; a null or empty description leaves the name alone.
                String name = invEntity.getName() + (description ? " - " + invEntity.getDescription() : "");
                // Price and amount are rounded to two places half up, so 12.345 prints as 12.35,
                // while quantity keeps its own scale.
                data.add(new String[]{String.valueOf(no), name, invEntity.getQuantity().toPlainString(),
                    invEntity.getPrice().setScale(precision, RoundingMode.HALF_UP).toPlainString(),
                    invEntity.getTotalAll().setScale(precision, RoundingMode.HALF_UP).toPlainString(),
                    "0"});
                no++;
            }

        } else if (lazyProducts != null) {
            for (InvoiceProduct invEntity : lazyProducts) {
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                String name = invEntity.getName() + (description ? " - " + invEntity.getDescription() : "");
                // This path prints price and amount with their own scale, without the two-place
                // rounding of the stored path.
                data.add(new String[]{String.valueOf(no), name, invEntity.getQuantity().toPlainString(), invEntity.getPrice().toPlainString(), invEntity.getTotalAll().toPlainString(), "0"});
                no++;
            }
        }
        // A single blank row keeps the report table non-empty when the invoice has no items.
        if (data.size() == 0) {
            data.add(new String[]{"", "", "", "", "", ""});
        }
        return data.toArray(new String[0][]);
    }

    @Override
    public Object[][] getDataForPrintAlb() {
        return null;
    }

    /**
     * @return the layout_id
     */
    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public Map<String, Object> getJasperParams() {
        // Fills the report parameter map with labels and values, using "" when a source value is
        // missing; a few keys are set only in some branches, as noted below.
        CompanyDetailsEntity cd = this.companyDetails;
        Map<String, Object> params = new HashMap<>();
        final int precision = 2;
        params.put("detail_no", "No");
        params.put("detail_product", ("Product / Service Name"));
        params.put("detail_quantity", ("Quantity"));
        params.put("detail_price", ("Unit Price"));
        params.put("detail_amount", ("Amount"));
        if (cd != null && cd.getCurrency() != null) {
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        } else {
            params.put("currency_symbol", "");
        }
        params.put("title_txt_document", ("Invoice"));
        if (this.number != null) {
            params.put("title_document_numbrer", this.number);
        } else {
            params.put("title_document_numbrer", "");
        }
        params.put("title_txt_amount_due", ("Amount Due"));
        if (this.totalAll != null) {
            // Remaining amount: the pending payment is subtracted when present, otherwise the
            // stored payments summed for formerId if set, or else for this id. Example: total
            // 100.00 with a pending payment of 40 gives "60.00". This value is computed whether or
            // not the invoice is paid.
            String aDue = this.payment != null ? this.totalAll.subtract(this.payment.getAmount()).setScale(precision, RoundingMode.HALF_UP).toString()
                    : this.totalAll.subtract(
                    InvoicePayment.sumPaid(this.connectionSource, formerId != 0 ? formerId : this.id)).setScale(precision, RoundingMode.HALF_UP).toString();
            // Unpaid invoices show the full total rounded to two places; paid ones show the
            // remainder computed above.
            params.put("title_amount_due", this.isPaid ? aDue : this.totalAll.setScale(precision, RoundingMode.HALF_UP).toString());
        } else {
            params.put("title_amount_due", "0.00");
        }

        params.put("title_txt_document_date", ("Invoice Date"));
        if (this.issueDate != null) {
            params.put("title_document_date", Common.longDateFormat.format(this.issueDate));
        } else {
            params.put("title_document_date", "");
        }
        if (this.dueDate != null) {
            params.put("title_txt_due_date", ("Due Date"));
            params.put("title_due_date", Common.longDateFormat.format(this.dueDate));
        } else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }
        if (this.poNumber != null && !this.poNumber.isEmpty()) {
            params.put("title_txt_po_number", ("P.O. Number"));
            params.put("title_po_number", this.poNumber);
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }
        if (this.companyDetails != null) {
            String logo = this.companyDetails.getLogo();
            if (logo != null && !logo.isEmpty() && new File(Common.logosDir + logo).isFile()) {
                params.put("title_logo", Common.logosDir + logo);
            } else {
                params.put("title_logo", "");
            }
            // With zip "12345", address "1 Main St" gives "1 Main St, ZIP 12345"; with no address
            // the leading ", " is removed, giving "ZIP 12345".
            String zip = this.companyDetails.getZip() != null && !this.companyDetails.getZip().isEmpty() ? ", ZIP " + this.companyDetails.getZip() : "";
            String address = "";
            if (this.companyDetails.getAddress() != null && !this.companyDetails.getAddress().isEmpty()) {
                address = this.companyDetails.getAddress() + zip;
            } else {
                address = zip.replace(", ", "").trim();
            }
            params.put("title_provider_company_name", this.companyDetails.getName());
            params.put("title_provider_address", address);
            params.put("title_provider_phone", this.companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_web", this.companyDetails.getWebsite());
            // Joins city, state and country with ", ", e.g. "Austin, TX, USA"; the key is left
            // unset when the company has no state.
            StateEntity state = this.companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }
                params.put("title_provider_location", s);
            }
            // This key is set only when company details exist; the branch below does not set it.
            if (this.companyDetails.getDetails() != null && !this.companyDetails.getDetails().isEmpty()) {
                params.put("title_provider_additional_details", this.companyDetails.getDetails());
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
        if (this.clientName != null) {
            params.put("title_billing_company_name", this.clientName);
        } else {
            params.put("title_billing_company_name", "");
        }
        // Same ZIP rule as the provider address, except that the fallback removes every comma
        // rather than only ", ".
        String zipB = this.clientBillingZip != null && !this.clientBillingZip.isEmpty() ? ", ZIP " + this.clientBillingZip : "";
        if (this.clientBillingAddress != null && !this.clientBillingAddress.isEmpty()) {
            params.put("title_billing_address", this.clientBillingAddress + zipB);
        } else {
            params.put("title_billing_address", "" + zipB.replace(",", "").trim());
        }
        if (this.clientTelephone != null) {
            params.put("title_billing_phone", this.clientTelephone);
        } else {
            params.put("title_billing_phone", "");
        }
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");
        // Billing location is filled only when a client is linked, and it uses the billing state
        // stored on the invoice; otherwise it stays "".
        if(this.client != null) {
            StateEntity state = this.getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }
                params.put("title_billing_location", s);
            }
        }

        if (this.clientName != null) {
            params.put("title_shipping_company_name", this.clientName);
        } else {
            params.put("title_shipping_company_name", "");
        }
        String zipS = this.clientShippingZip != null && !this.clientShippingZip.isEmpty() ? ", ZIP " + this.clientShippingZip : "";
        if (this.clientShippingAddress != null && !this.clientShippingAddress.isEmpty()) {
            params.put("title_shipping_address", this.clientShippingAddress + zipS);
        } else {
            params.put("title_shipping_address", zipS.replace(",", "").trim());
        }
        if (this.clientTelephone != null) {
            params.put("title_shipping_phone", this.clientTelephone);
        } else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        // Same rule for the shipping state, with "" kept when there is no client or state.
        if(this.client != null) {
            StateEntity state = this.getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }
                params.put("title_shipping_location", s);
            }
        }
        params.put("bottom_txt_subtotal", ("Subtotal"));
        if (this.invoiceNotes != null) {
            params.put("bottom_notes", this.invoiceNotes);
        } else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", "");
        params.put("bottom_txt_total_document", ("Total Invoice"));
        if (this.totalNoTax != null) {
            params.put("bottom_subtotal", this.totalNoTax.setScale(precision, RoundingMode.HALF_UP).toPlainString());
        } else {
            params.put("bottom_subtotal", "");
        }
        // Tax breakdown is built from the line items, not from totalTax, which only decides
        // whether the breakdown is produced at all.
        if (this.totalTax != null) {
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            if (this.invoiceProducts != null) {
                for (InvoiceProductEntity invEntity : invoiceProducts) {
                    TaxEntity t = invEntity.getTax();
                    // Lines whose tax has the same id as Common.tax are left out of the breakdown.
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }
                    // The label "name (pct%)" keys the running sum, so two "VAT (20%)" lines with
                    // tax 2.00 and 3.00 merge into one entry of 5.00; the LinkedHashMap keeps
                    // first-seen order.
                    BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    if (val == null) {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", invEntity.getTotalTax());
                    } else {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(invEntity.getTotalTax()));
                    }
                }
            } else if (this.lazyProducts != null) {
                for (InvoiceProduct invEntity : lazyProducts) {
                    TaxEntity t = invEntity.getTax();
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }
                    BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    if (val == null) {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", invEntity.getTotalTax());
                    } else {
                        taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(invEntity.getTotalTax()));
                    }
                }
            }
            // Labels and values go into two newline-separated strings built in the same order, so
            // line n of bottom_tax belongs to line n of bottom_txt_total_tax.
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
            // When no tax remains after the filter, the subtotal label and value are blanked so
            // only the total shows.
            if(sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            params.put("bottom_tax", sbValues.toString());
        }  else {
            params.put("bottom_tax", "");
        }


        if (this.totalAll != null) {
            params.put("bottom_total_document", this.totalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString());
        } else {
            params.put("bottom_total_document", "");
        }

        params.put("pay_link", "");
        // The currency defaults to "USD" and is replaced by the company currency code when one is
        // set; the link carries payEmail, totalAll and a description such as "Invoice 42".
        if(this.isPayOnline) {

            String currency = "USD";
            if (cd.getCurrency() != null) {
                currency = this.getCompanyDetails().getCurrency().getCurrencySymbol();
            }

            String link = PayPalUtilities.createPaymentLink(this.getPayEmail(), currency, this.getTotalAll(), capitalize(this.getDocumentTypeName()) + " " + this.getNumber());
            params.put("pay_link", link);
        }
        return params;
    }

    /**
     * Uppercases the first character, so "invoice" becomes "Invoice"; the input must be non-empty
     * because substring(0, 1) throws on an empty string.
     */
    String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE;
    }

    @Override
    public String getSaveFilePath() {
        // Read from a shared config key, so the path is the same for every invoice rather than per
        // instance.
        return Common.config.getValue("invoices_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setValue("invoices_save_path", path);
    }

    @Override
    public int getClientId() {
        // Needs a linked client; a null client throws a NullPointerException.
        return this.client.getId();
    }

    @Override
    public String getColorText() {
        return color;
    }

    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    /**
     * @return the estimate
     */
    public Estimate getEstimate() {
        return estimate;
    }

    /**
     * @param estimate the estimate to set
     */
    public void setEstimate(Estimate estimate) {
        this.estimate = estimate;
    }

    @Override
    public String getPageSizeText() {
        // Needs pageSize to be set; a null value throws a NullPointerException.
        return pageSize.getFormat();
    }

    /**
     * @return the formerId
     */
    public Integer getFormerId() {
        return formerId;
    }

    /**
     * @param formerId the formerId to set
     */
    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    @Override
    public int hashCode() {
        // Combines the same stored columns that equals compares, so equal invoices get equal
        // hashes; products and in-memory fields are left out.
        int hash = 7;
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
        hash = 47 * hash + (this.isPaid ? 1 : 0);
        hash = 47 * hash + (this.isDraft ? 1 : 0);
        hash = 47 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 47 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 47 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 47 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 47 * hash + (this.invoiceNotes != null ? this.invoiceNotes.hashCode() : 0);
        hash = 47 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 47 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 47 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 47 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 47 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 47 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 47 * hash + (this.payEmail != null ? this.payEmail.hashCode() : 0);
        hash = 47 * hash + (this.isPayOnline ? 1 : 0);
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
        final Invoice other = (Invoice) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.dueDate != other.dueDate && (this.dueDate == null || !this.dueDate.equals(other.dueDate))) {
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
        if ((this.invoiceNotes == null) ? (other.invoiceNotes != null) : !this.invoiceNotes.equals(other.invoiceNotes)) {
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
        if ((this.payEmail == null) ? (other.payEmail != null) : !this.payEmail.equals(other.payEmail)) {
            return false;
        }
        if (this.isPayOnline != other.isPayOnline) {
            return false;
        }
        return true;
    }


    /**
     * Takes effect in save only together with setInvoicePayment, and it also changes the amount
     * due shown by getJasperParams.
     */
    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setInvoicePayment(InvoicePayment invoicePayment) {
        this.invoicePayment = invoicePayment;
    }
}
