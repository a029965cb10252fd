/*
 * Links a payment to an invoice as a persistent record and answers invoice-level payment questions
 * through ORMLite. Each instance builds its own DAO from the shared connection when it is created,
 * and insert, update, delete and queryById all go through that DAO, so it must exist before they
 * are called. The static helpers each take a connection source, build a new DAO and query payments
 * joined to invoice_payments, counting only links whose deleted flag is 'n'. buildTooltip combines
 * sumPaid, the invoice total and the payment list into one HTML string.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.entities.InvoicePaymentEntity;

public class InvoicePayment extends InvoicePaymentEntity {
    /**
     * Used by the instance methods; stays null if the connection was null at construction, until
     * initDao sets it.
     */
    private Dao<InvoicePaymentEntity, Integer> dao;
    /**
     * Read from Common when the object is created; field initializers run before the constructor
     * bodies, so the constructors can test it.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();


    /**
     * this(0) builds the DAO without touching the database, then each persisted field is copied
     * from pp, so the result can be saved through its own DAO.
     */
    public InvoicePayment(InvoicePaymentEntity pp) {
        this(0);
        this.id = pp.getId();
        this.amount = pp.getAmount();
        this.payment = pp.getPayment();
        this.invoice = pp.getInvoice();
        this.deleted = pp.getDeleted();
    }

    public InvoicePayment() {
        this(0);
    }

    /**
     * An id of null or 0 gives an empty bean; any other id is loaded into this object by refresh.
     * Failures are printed and rethrown unchecked. With a null connection nothing runs and the DAO
     * stays null.
     */
    public InvoicePayment(Integer id) {
        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
                if (id != null && id!=0) {
                    this.setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

        }
    }
    
        public void initDao()
    {
        try { dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class); 
        } catch (Exception e) 
        { e.printStackTrace(); throw new RuntimeException(e); }
    }
    
    public void insert() throws Exception
    {
        dao.create(this);
    }
    
    public InvoicePaymentEntity queryById(Integer id) throws Exception
    {
        return dao.queryForId(id);
    }
    
    public void update() throws Exception
    {
        dao.update(this);
    }
    
    public void delete() throws Exception
    {
        dao.delete(this);
    }
    
       /**
        * ifnull turns "no linked payments" into 0.00 instead of a null result. The single value
        * arrives as text and is rounded to two places half up, e.g. 12.345 becomes 12.35. Any
        * error is printed and 0.00 returned, the same value as for an unpaid invoice.
        */
       public static BigDecimal sumPaid(JdbcConnectionSource connection, Integer id) 
    {
        BigDecimal ret = BigDecimal.ZERO;
        try 
        {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT ifnull(sum(P.amount),0.00) as paid " + " FROM payments AS P JOIN invoice_payments AS IP ON P.id=IP.payment_id where IP.deleted='n' and IP.invoice_id=" + id, new String[0]);
            List<String[]> results = rawResults.getResults();
            String[] resultArray = results.get(0);
            String result = resultArray[0];
            
            return new BigDecimal(result).setScale(2, RoundingMode.HALF_UP);
        } 
           catch (Exception ex) {
            ex.printStackTrace();
            return ret.setScale(2, RoundingMode.HALF_UP);
        }
    }
    
     /**
      * Uses the same join and filter as sumPaid; the count arrives as text in the only row and is
      * parsed. Errors are printed and give 0.
      */
     public static Integer countPayments(JdbcConnectionSource connection, Integer id)
    {
        Integer ret = 0;
        try 
        {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT count(*) " + " FROM payments AS P JOIN invoice_payments AS IP ON P.id=IP.payment_id where IP.deleted='n' and IP.invoice_id=" + id, new String[0]);
            List<String[]> results = rawResults.getResults();
            String[] resultArray = results.get(0);
            String result = resultArray[0];
            
            return new Integer(result);
        } 
           catch (Exception ex) {
            ex.printStackTrace();
            return ret;
        }
    }
    
   

    /**
     * Takes the first matching link in whatever order the database returns rows. With no match,
     * get(0) throws, so the catch returns null, as it does for query errors.
     */
    public static Payment findPayment(JdbcConnectionSource connection, Integer id)
    {
        try
        {
          Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
          List<InvoicePaymentEntity> query = ipDao.queryBuilder()
                                                    .where()
                                                    .eq("invoice_id", id)
                                                    .and()
                                                    .eq("deleted", "n")
                                                    .query();
          return new Payment(query.get(0).getPayment());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static String buildTooltip(JdbcConnectionSource connection, Invoice invoice)
    {
        BigDecimal paid = InvoicePayment.sumPaid(connection, invoice.getId());
        BigDecimal total = invoice.getTotalAll();
        // e.g. a total of 100.00 with 40.00 paid gives 60.00; overpayment gives a negative value.
        BigDecimal outstanding = total.subtract(paid);
        String symbol = invoice.getCompanyDetails().getCurrency().getSymbol();
        
        // The summary ends in <br> so that the replace at the end always finds one to turn into
        // the closing tags, even when no payments follow.
        String tooltip ="<html><body bgcolor=\"#FFFFFF\"><table>\n" +
                        "<tr>\n" +
                        "  <td>Paid:</td>\n" +
                        "  <td align=right>"+symbol+"</td>\n"  +
                        "  <td align=right>"+paid.setScale(2, RoundingMode.HALF_UP)+"</td>\n" +
                        "</tr>\n" +
                        "<tr>\n" +
                        "  <td>Outstanding:</td>\n"+
                        "  <td align=right>"+symbol+"</td>\n"  +
                        "  <td align=right>"+ outstanding.setScale(2, RoundingMode.HALF_UP)+
                        "</td>\n" +
                        "</tr>\n" + "</table>"+"<br>";

         Dao<InvoicePaymentEntity, Integer> ipDao;
        try
        {
            ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);

            // Newest first; the row indexes below rely on the column order id, amount, type, note,
            // pay_date.
            GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date " + " FROM payments AS P JOIN invoice_payments AS IP ON P.id=IP.payment_id where IP.deleted='n' and IP.invoice_id=" + invoice.getId() + " ORDER by P.pay_date DESC", new String[0]);
            List<String[]> results = rawResults.getResults();
            
              if(results.size() > 0)
              {
                      tooltip += "<table>\n"; 
                    for(String[] row : results)
                    {
                        // Dates are parsed from ISO form and shown in US form; a parse failure
                        // ends the loop in the catch.
                        Date pDate = Common.isoDateFormat.parse(row[4]);
                        String payDate = Common.usDateFormat.format(pDate);
                        
                            tooltip += "<tr>\n" +
                                "  <td align=left> Payment Type: " +
                                               row[2]+"; Amount: "+ symbol+new BigDecimal(row[1]==null? "0":row[1]).setScale(2, RoundingMode.HALF_UP)+"; Payment Date: "+
                                               payDate+                                               
                                               "<br> Notes: "+ (row[3].isEmpty() ? "None" : row[3])+
                                "</td>\n" +
                            "</tr>\n";
                    }
                tooltip+="</table><br>";
             }
        
        }
        catch (Exception e)
        {
            // Errors are only printed, so the tooltip keeps the summary and any rows appended
            // before the failure.
            e.printStackTrace();
        }
        
        // swap the trailing <br> for the closing tags
        StringBuilder builder = new StringBuilder(tooltip);
        // The first <br> follows the summary table, so the last occurrence is used to close the
        // document after the payment list.
        builder.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>")+"<br>".length(), "</body></html>");
        tooltip = builder.toString();
        
        return tooltip;
    }

      /**
       * Moves every link from invoice from to invoice to, deleted links included, since no deleted
       * filter is applied. Errors are rethrown unchecked without being printed.
       */
      public static void reassignInvoice(JdbcConnectionSource connection, Integer from, Integer to)
    {
        try
        {
          Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
          
          UpdateBuilder<InvoicePaymentEntity, Integer> updateBuilder = ipDao.updateBuilder();
          updateBuilder.updateColumnValue("invoice_id", to);
          updateBuilder.where().eq("invoice_id", from);
          updateBuilder.update();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        };
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, multiplier 89; the DAO and connection are left out.
        int hash = 7;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 89 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        hash = 89 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass means an InvoicePayment never equals a plain InvoicePaymentEntity or another
        // subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InvoicePayment other = (InvoicePayment) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if (this.deleted == null ? other.deleted != null : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }
   
        
}
