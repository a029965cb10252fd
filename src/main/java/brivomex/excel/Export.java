/*
 * Writes spreadsheets in the Excel binary format through jexcelapi, each with a single sheet whose
 * first row holds headers built by writeHeaders from a list of NameType columns. Each public
 * export creates the workbook on the given file, writes the headers, fetches that sheet back by
 * the name it was created under, and fills one row per record from row 1 down. It then writes the
 * workbook and closes it in a finally block. Records come through ORMLite on the shared Common
 * connection, restricted to the given ids and sorted by buildOrderByClause so rows follow the
 * caller's id order. Data columns are placed by fixed index and must line up with the matching
 * NameType column list.
 */
package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Product;
import brivomex.entities.ClientEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.ProductEntity;

/**
 * This class is used to export data to Excel using jexcelapi java library
 */
public class Export {
	
	/**
	 * Write the headers of the exported file or an empty file that will be populated via import.
	 * 
	 * @param workbook	the workbook instance
	 * @param columns	an array list of column headers
	 * @param sheetName	the name of the sheet
	 * @throws WriteException 
	 */
	private static void writeHeaders(WritableWorkbook workbook, ArrayList<NameType> columns, String sheetName) throws WriteException {
		// Index 0 puts the new sheet first, and each export later fetches it by this same name, so
		// the name passed here must match the literal in its getSheet call.
		WritableSheet sheet = workbook.createSheet(sheetName,0);
		
		// write the headers and format the columns
		WritableFont font;
		WritableCellFormat format;
		
		for (int i=0; i<columns.size(); i++) {
			font = new WritableFont(WritableFont.ARIAL, 10);
			format = null;
			// The column type picks the format applied to the whole column view: DATE gets a
			// month-day-year pattern, STRING the text format and NUMBER the integer format.
			switch(columns.get(i).type) {
			case DATE:
				format = new WritableCellFormat(new DateFormat("MM-dd-yyyy"));
				break;
			case STRING:
				format = new WritableCellFormat(NumberFormats.TEXT);
				break;
			case NUMBER:
				format = new WritableCellFormat(NumberFormats.INTEGER);
				break;
			default:
				format = new WritableCellFormat(NumberFormats.DEFAULT);
				break;
			}
			format.setAlignment(Alignment.CENTRE);		
			format.setFont(font);
				
			CellView view = new CellView();
			view.setFormat(format);
			// Width is the header length plus four characters of padding, then scaled by 256
			// because jexcelapi column sizes count in 1/256 of a character; for example Client
			// Name has 11 characters, giving 15 and then 3840.
			view.setSize(columns.get(i).name.length() + 4);
			view.setSize(view.getSize() * 256);
			
			sheet.setColumnView(i, view);	
			
			// write headers
			
			WritableCellFormat headerFormat = new WritableCellFormat(font);
			// The header cell gets its own format with the same font, centred and boxed by a thin
			// border on all sides, kept separate from the column format set above.
			headerFormat.setAlignment(Alignment.CENTRE);
			headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			// Headers go into row 0, which is why every export writes its data rows from row 1.
			Label cell = new Label(i, 0, columns.get(i).name, headerFormat);
			sheet.addCell(cell);
		}
	}
	
	/**
	 * Export an empty sheet with the headers
	 * 
	 * @param file 
	 * @param columns
	 * @param sheetName
	 * @throws IOException 
	 * @throws WriteException 
	 */
	public static void exportBlankSheet(File file, ArrayList<NameType> columns, String sheetName) throws IOException, WriteException {
		WritableWorkbook workbook;
		workbook = Workbook.createWorkbook(file);
		try {
	
			// write headers
			writeHeaders(workbook, columns, sheetName);		
		
			// write() must come before close(); the finally block closes the workbook on every
			// path, including when writeHeaders throws, in which case the write is skipped.
			workbook.write();
		} finally {
			workbook.close();
		}
	}
	
	/**
	 * Export the list of clients from the database
	 * 
	 * @param file
	 * @param columns
	 * @param ids
	 * @throws IOException
	 * @throws WriteException
	 * @throws SQLException
	 */
	public static void exportClients(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook;
		workbook = Workbook.createWorkbook(file);
		try {
		
			// write headers
			writeHeaders(workbook, columns, "Clients");
	
			// Must be the same sheet name passed to writeHeaders just above.
			WritableSheet sheet =  workbook.getSheet("Clients");
		
			//add the data
			Dao<ClientEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
			// Selects only rows whose id is in ids and orders them by the CASE expression, so for
			// ids [7, 3, 9] the sheet lists client 7, then 3, then 9 rather than the database's
			// own order.
			List<ClientEntity> clients = dao.query(dao.queryBuilder().orderByRaw(buildOrderByClause(ids)).where()
					.in("id", ids.toArray())
					.prepare());
		
			Client client;					
			for (int i=0; i<clients.size(); i++) {
				// Each entity is wrapped in a Client bean, and row i+1 is used because row 0 holds
				// the headers.
				client = new Client(clients.get(i));
						
				// Every column gets a label even for a null value, as an empty string, so each
				// data row fills all 17 columns that the column check in Import.importClients
				// expects.
				if (client.getName()!=null) { sheet.addCell(new Label(0, i+1, client.getName())); } else { sheet.addCell(new Label(0, i+1, "")); }
				if (client.getContact()!=null) { sheet.addCell(new Label(1, i+1, client.getContact())); } else { sheet.addCell(new Label(1, i+1, "")); }
				if (client.getEmail()!=null) { sheet.addCell(new Label(2, i+1, client.getEmail())); } else { sheet.addCell(new Label(2, i+1, "")); }
				if (client.getTelephone()!=null) { sheet.addCell(new Label(3, i+1, client.getTelephone())); } else { sheet.addCell(new Label(3, i+1, "")); }
				if (client.getBillingAddress()!=null) { sheet.addCell(new Label(4, i+1, client.getBillingAddress())); } else { sheet.addCell(new Label(4, i+1, "")); }
				if (client.getBillingZip()!=null) { sheet.addCell(new Label(5, i+1, client.getBillingZip())); } else { sheet.addCell(new Label(5, i+1, "")); }
				if (client.getBillingCity()!=null) { sheet.addCell(new Label(6, i+1, client.getBillingCity())); } else { sheet.addCell(new Label(6, i+1, "")); }
				// Billing state, county and country come from the nested State bean and need both
				// that bean and its field to be non-null; the billing city in column 6 comes from
				// the client itself.
				if (client.getBillingState() != null && client.getBillingState().getState() != null) { sheet.addCell(new Label(7, i+1, client.getBillingState().getState())); } else { sheet.addCell(new Label(7, i+1, "")); }
				if (client.getBillingState() != null && client.getBillingState().getCounty() != null) { sheet.addCell(new Label(8, i+1, client.getBillingState().getCounty())); } else { sheet.addCell(new Label(8, i+1, "")); }
				if (client.getBillingState() != null && client.getBillingState().getCountry() != null) { sheet.addCell(new Label(9, i+1, client.getBillingState().getCountry())); } else { sheet.addCell(new Label(9, i+1, "")); }
				if (client.getShippingAddress()!=null) { sheet.addCell(new Label(10, i+1, client.getShippingAddress())); } else { sheet.addCell(new Label(10, i+1, "")); }
				if (client.getShippingZip()!=null) { sheet.addCell(new Label(11, i+1, client.getShippingZip())); } else { sheet.addCell(new Label(11, i+1, "")); }
				if (client.getShippingCity()!=null) { sheet.addCell(new Label(12, i+1, client.getShippingCity())); } else { sheet.addCell(new Label(12, i+1, "")); }
				// Shipping location follows the same pattern in columns 13 to 15.
				if (client.getShippingState() != null && client.getShippingState().getState() != null) { sheet.addCell(new Label(13, i+1, client.getShippingState().getState())); } else { sheet.addCell(new Label(13, i+1, "")); }
				if (client.getShippingState() != null && client.getShippingState().getCounty() != null) { sheet.addCell(new Label(14, i+1, client.getShippingState().getCounty())); } else { sheet.addCell(new Label(14, i+1, "")); }
				if (client.getShippingState() != null && client.getShippingState().getCountry() != null) { sheet.addCell(new Label(15, i+1, client.getShippingState().getCountry())); } else { sheet.addCell(new Label(15, i+1, "")); }
				if (client.getDetails()!=null) { sheet.addCell(new Label(16, i+1, client.getDetails())); } else { sheet.addCell(new Label(16, i+1, "")); }
			}
	
			workbook.write();
		} finally {
			workbook.close();		
		}
	}
	
	
	/**
	 * Export the products
	 * 
	 * @param file
	 * @param columns
	 * @param ids
	 * @throws IOException
	 * @throws WriteException
	 * @throws SQLException
	 */
	public static void exportProducts(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook;
		workbook = Workbook.createWorkbook(file);
		try {
		
			//write headers
			writeHeaders(workbook, columns, "Products");
	
			WritableSheet sheet =  workbook.getSheet("Products");
		
			//add the data
			Dao<ProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
			List<ProductEntity> products = dao.query(dao.queryBuilder().orderByRaw(buildOrderByClause(ids)).where()
					.in("id", ids.toArray())
					.prepare());		
		
			Product product;
			for (int i=0; i<products.size(); i++) {
				product = new Product(products.get(i));
						
				if (product.getName()!=null) { sheet.addCell(new Label(0, i+1, product.getName())); } else  { sheet.addCell(new Label(0, i+1, "")); }
				// Price and tax percentage are written as the text of their toString, not as
				// numeric cells, matching the STRING type both columns have in productColumns.
				if (product.getPrice()!=null) { sheet.addCell(new Label(1, i+1, product.getPrice().toString())); } else  { sheet.addCell(new Label(1, i+1, "")); }
				// A product without a tax, or a tax without a percentage, gets an empty tax cell.
				if (product.getTax() != null && product.getTax().getTaxPercentage()!= null) { sheet.addCell(new Label(2, i+1, product.getTax().getTaxPercentage().toString())); } else  { sheet.addCell(new Label(2, i+1, "")); }
			}
			workbook.write();
		} finally {
			workbook.close();				
		}
	}

	/**
	 * Export the dummy template for product import
	 * 
	 * @param file
	 * @param columns
	 * @throws IOException
	 * @throws WriteException
	 */
	public static void exportProductTemplate(File file, ArrayList<NameType> columns) throws IOException, WriteException {
		WritableWorkbook workbook;
		workbook = Workbook.createWorkbook(file);
		try {
		
		
			//write headers
			writeHeaders(workbook, columns, "Products");
	
			WritableSheet sheet =  workbook.getSheet("Products");
		
			//add sample data
			sheet.addCell(new Label(0, 1, "Sample Product Name"));
			// One sample row in row 1 follows the productColumns order of name, price and tax
			// percentage, written as text like the real export, so the template keeps the three
			// columns Import.importProducts checks for.
			sheet.addCell(new Label(1, 1, "12.34"));
			sheet.addCell(new Label(2, 1, "12"));
		
			workbook.write();
		} finally {
			workbook.close();				
		}
	}

	/**
	 * Export invoices
	 * 
	 * @param file
	 * @param columns
	 * @param ids
	 * @throws IOException
	 * @throws WriteException
	 * @throws SQLException
	 */
	public static void exportInvoices(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook;
		workbook = Workbook.createWorkbook(file);
		try {
		
			//write headers
			writeHeaders(workbook, columns, "Invoices");
	
			WritableSheet sheet =  workbook.getSheet("Invoices");
		
			//add the data
			Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
			List<InvoiceEntity> invoices = dao.query(dao.queryBuilder().orderByRaw(buildOrderByClause(ids)).where()
					.in("id", ids.toArray())
					.prepare());		
		
			Invoice invoice;
			// One formatter serves both date columns of every row, giving two-digit month,
			// two-digit day and four-digit year joined by hyphens, the same pattern writeHeaders
			// gives DATE columns.
			SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
			for (int i=0; i<invoices.size(); i++) {
				invoice = new Invoice(invoices.get(i));
						
				if (invoice.getClientName()!=null) { sheet.addCell(new Label(0, i+1, invoice.getClientName())); } else  { sheet.addCell(new Label(0, i+1, "")); }
				if (invoice.getNumber()!=null) { sheet.addCell(new Label(1, i+1, invoice.getNumber().toString())); } else  { sheet.addCell(new Label(1, i+1, "")); }
				// Dates are written as formatted text labels rather than date cells.
				if (invoice.getIssueDate()!=null) { sheet.addCell(new Label(2, i+1, f.format(invoice.getIssueDate()))); } else  { sheet.addCell(new Label(2, i+1, "")); }
				if (invoice.getDueDate()!=null) { sheet.addCell(new Label(3, i+1, f.format(invoice.getDueDate()))); } else  { sheet.addCell(new Label(3, i+1, "")); }
				if (invoice.getTotalNoTax()!=null) { sheet.addCell(new Label(4, i+1, invoice.getTotalNoTax().toString())); } else  { sheet.addCell(new Label(4, i+1, "")); }
				if (invoice.getTotalTax()!=null) { sheet.addCell(new Label(5, i+1, invoice.getTotalTax().toString())); } else  { sheet.addCell(new Label(5, i+1, "")); }
				if (invoice.getTotalAll()!=null) { sheet.addCell(new Label(6, i+1, invoice.getTotalAll().toString())); } else  { sheet.addCell(new Label(6, i+1, "")); }

				// paid or not
				String status="Partial";
				// The amount paid is summed with a separate query for each exported invoice.
				BigDecimal totalPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId());
				// A missing total counts as zero, so with no payments or any positive sum such an
				// invoice compares as Paid.
				BigDecimal totalAll = invoice.getTotalAll()==null ? BigDecimal.ZERO: invoice.getTotalAll();
				// A total not above the amount paid means Paid; otherwise a paid sum of zero or
				// less means Unpaid, and anything between stays Partial. For a total of 100,
				// payments of 100 or 120 give Paid, 0 gives Unpaid and 40 gives Partial.
				// BigDecimal.compareTo returns exactly -1, 0 or 1, which these equality tests rely
				// on.
				if ((totalAll.compareTo(totalPaid) == 0) || (totalAll.compareTo(totalPaid) == -1)) {
					status = "Paid";
				} else
				if ((totalPaid.compareTo(BigDecimal.ZERO) == 0) || (totalPaid.compareTo(BigDecimal.ZERO) == -1)) {
					status = "Unpaid";
				}
				// Status always fills column 7, the eighth and last column of invoiceColumns.
				sheet.addCell(new Label(7, i+1, status));				
			}
			workbook.write();
		} finally {
			workbook.close();				
		}
	}
	
	/**
	 * Export estimates
	 * 
	 * @param file
	 * @param columns
	 * @param ids
	 * @throws IOException
	 * @throws WriteException
	 * @throws SQLException
	 */
	public static void exportEstimates(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook;
		workbook = Workbook.createWorkbook(file);
		try {
		
			//write headers
			writeHeaders(workbook, columns, "Estimates");
	
			WritableSheet sheet =  workbook.getSheet("Estimates");
		
			//add the data
			Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
			List<EstimateEntity> estimates = dao.query(dao.queryBuilder().orderByRaw(buildOrderByClause(ids)).where()
					.in("id", ids.toArray())
					.prepare());		
		
			Estimate estimate;
			// Same date pattern as the invoice export, here for the issue date and the validity
			// end in column 3.
			SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
			for (int i=0; i<estimates.size(); i++) {
				estimate = new Estimate(estimates.get(i));
						
				if (estimate.getClientName()!=null) { sheet.addCell(new Label(0, i+1, estimate.getClientName())); } else  { sheet.addCell(new Label(0, i+1, "")); }
				// Estimate rows mirror the invoice layout for the seven estimateColumns, with
				// Valid Until in place of Due Date and no status column.
				if (estimate.getNumber()!=null) { sheet.addCell(new Label(1, i+1, estimate.getNumber().toString())); } else  { sheet.addCell(new Label(1, i+1, "")); }
				if (estimate.getIssueDate()!=null) { sheet.addCell(new Label(2, i+1, f.format(estimate.getIssueDate()))); } else  { sheet.addCell(new Label(2, i+1, "")); }
				if (estimate.getValidUntil()!=null) { sheet.addCell(new Label(3, i+1, f.format(estimate.getValidUntil()))); } else  { sheet.addCell(new Label(3, i+1, "")); }
				if (estimate.getTotalNoTax()!=null) { sheet.addCell(new Label(4, i+1, estimate.getTotalNoTax().toString())); } else  { sheet.addCell(new Label(4, i+1, "")); }
				if (estimate.getTotalTax()!=null) { sheet.addCell(new Label(5, i+1, estimate.getTotalTax().toString())); } else  { sheet.addCell(new Label(5, i+1, "")); }
				if (estimate.getTotalAll()!=null) { sheet.addCell(new Label(6, i+1, estimate.getTotalAll().toString())); } else  { sheet.addCell(new Label(6, i+1, "")); }
			}
			workbook.write();
		} finally {
			workbook.close();								
		}
	}
	
	
	/** 
	 * Used to create a list ordering only in the order the ids array is present
	 * @param ids
	 * @return
	 */
	public static String buildOrderByClause(ArrayList<Integer> ids) {
		// With no ids the order falls back to plain id, because a CASE with no WHEN branches is
		// not valid SQL.
		if (ids.size() == 0) return "id";
		// The result is a raw SQL fragment mapping each id to its list position: [7, 3, 9] gives
		// CASE id WHEN 7 THEN 0 WHEN 3 THEN 1 WHEN 9 THEN 2 END, and rows sort by that position.
		String orderBy = "CASE id ";
		for (int i=0; i< ids.size(); i++) {
			// A repeated id matches its first WHEN, so its earliest position wins; ids outside the
			// list would yield NULL here, but the IN filter in each export keeps such rows out.
			orderBy = orderBy + "WHEN " + ids.get(i) + " THEN " + i + " ";
		}
		orderBy = orderBy + "END";
		return orderBy;
	}
	
}
