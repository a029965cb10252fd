package brivomex.excel;

import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;

/**
 * Class is used for importing data from Excel to the database
 */
public class Import {
	
	
	/**
	 * Import the list of clients from Excel. The sheet must have the exact number of columns as exported
	 * 
	 * @param file the Excel file
	 * @throws Exception 
	 */
	public static void importClients(final File file) throws Exception {		
		// Only the first sheet is read, whatever its name; if opening fails, the exception leaves
		// before the try.
		final Workbook workbook = Workbook.getWorkbook(file);
		final Sheet sheet = workbook.getSheet(0);
		try {
	
		
			// check the number of columns
			if (sheet.getColumns()!=17) { throw new Exception("The number of columns does not match!"); } // if the columns do not correspond we end here
		
			// All rows run in one transaction; an exception on any row rolls back every client and
			// state inserted before it.
			TransactionManager.callInTransaction(Common.connection.getConnection(),  new Callable() {
				public Void importClientRows() throws Exception {	
					// go through the xls file and insert them
					for (int i=1; i<sheet.getRows(); i++) {
					
						String name = sheet.getCell(0, i).getContents();
						String contact = sheet.getCell(1, i).getContents();
						String email = sheet.getCell(2, i).getContents();
						String phone = sheet.getCell(3, i).getContents();
						String billingAddress = sheet.getCell(4, i).getContents();
						String billingZip = sheet.getCell(5, i).getContents();
						String billingCity = sheet.getCell(6, i).getContents();
						String billingState = sheet.getCell(7, i).getContents();
						String billingCounty = sheet.getCell(8, i).getContents();
						String billingCountry = sheet.getCell(9, i).getContents();
					
						String shippingAddress = sheet.getCell(10, i).getContents();
						String shippingZip = sheet.getCell(11, i).getContents();
						String shippingCity = sheet.getCell(12, i).getContents();
						String shippingState = sheet.getCell(13, i).getContents();
						String shippingCounty = sheet.getCell(14, i).getContents();
						String shippingCountry = sheet.getCell(15, i).getContents();
					
						String details = sheet.getCell(16, i).getContents();
					
						// proceed only if the name column is complete
						if ((name!=null) && !name.trim().isEmpty()) {
							// check if the client already exists. If so then we update. 
							Client client;
							// The match uses the name exactly as read, untrimmed; an existing
							// client has all its fields overwritten by this row.
							ClientEntity aux = Client.findByName(Common.connection.getConnection(), name);
							boolean bIsNull = (aux==null);
							if (bIsNull) {
								client = new Client();	
							} else {
								client = new Client(aux);  // there is a client by this name already						
							}
						
							// get the billing state and city information
							State billingSB = null;
							// State, county and city are matched trimmed; country is not part of
							// the match, so a found location keeps its stored country.
							StateEntity billingSE = State.findByLocation(Common.connection.getConnection(), billingState.trim(), billingCounty.trim(), billingCity.trim());
							if (billingSE==null) { // state is not yet in the database
								State bState = new State();
								bState.setState(billingState.trim());
								bState.setCity(billingCity.trim());
								bState.setCounty(billingCounty.trim());
								// Country is stored untrimmed, unlike the other three fields.
								bState.setCountry(billingCountry);
								bState.insert();
								billingSB = bState;
							} else {
								billingSB = new State(billingSE);
							}
						
							// repeat for the shipping state
							State shippingSB = null;
							StateEntity shippingSE = State.findByLocation(Common.connection.getConnection(), shippingState.trim(), shippingCounty.trim(), shippingCity.trim());
							if (shippingSE==null) {
								State sState = new State();
								sState.setState(shippingState.trim());
								sState.setCity(shippingCity.trim());
								sState.setCounty(shippingCounty.trim());
								sState.setCountry(shippingCountry);
								sState.insert();
								shippingSB = sState;
							} else {
								shippingSB = new State(shippingSE);							
							}
						
							client.setName(name);
							client.setContact(contact);
							client.setEmail(email);
							client.setTelephone(phone);
							client.setBillingAddress(billingAddress);
							client.setBillingZip(billingZip);
							client.setBillingCity(billingCity);
							client.setBillingState(billingSB);						
							client.setShippingAddress(shippingAddress);
							client.setShippingZip(shippingZip);
							client.setShippingCity(shippingCity);
							client.setShippingState(shippingSB);
							client.setDetails(details);
						
							// A client found by name is updated, and a new one is created.
							if (bIsNull) {
								client.create();
							} else {
								client.update();
							}
						}	
					}
					return null;
				}
		
				@Override
				public Object call() throws Exception {
					return importClientRows();
				}
			});
		} finally {
			workbook.close();
		}
	}
	
	
	/**
	 * Import products from Excel to the database
	 * 
	 * @param file
	 * @throws Exception
	 */
	public static void importProducts(final File file) throws Exception {
		final Workbook workbook = Workbook.getWorkbook(file);
		final Sheet sheet = workbook.getSheet(0);
		try {
	
			// check the number of columns
			if (sheet.getColumns()!=3) { throw new Exception("The number of columns does not match!"); } // if the columns do not correspond we end here
		

			TransactionManager.callInTransaction(Common.connection.getConnection(),  new Callable() {
				public Void importProductRows() throws Exception {	
	
					// go through the xls file and insert them		
					for (int i=1; i<sheet.getRows(); i++) {
					
						String name = sheet.getCell(0, i).getContents();
						String price = sheet.getCell(1, i).getContents();
						String tax =  sheet.getCell(2, i).getContents();
					
						// proceed only if the name column is complete
						if ((name != null) && !name.trim().isEmpty()) {
							// find a matching tax or insert a new one
							TaxEntity taxEntity = Tax.findByPercentage(Common.connection.getConnection(), new BigDecimal(tax!=null && !tax.isEmpty() ? tax.replace(",", "."): "0"));
							Tax taxBean;
							if (taxEntity == null) {
								taxBean = new Tax();
								// A tax made here is named "Imported TAX".
								taxBean.setTaxName("Imported TAX");		
								taxBean.setTaxPercentage(new BigDecimal(tax!=null && !tax.isEmpty() ? tax.replace(",", "."): "0"));		
								taxBean.insert();
							} else {
								taxBean = new Tax(taxEntity);
							}
						
							Product product;
							ProductEntity aux = Product.findByName(Common.connection.getConnection(), name);
							boolean bIsNull = (aux==null);
							if (bIsNull) {
								product = new Product();		
							} else {
								product = new Product(aux);  // there is a product by this name already						
							}
							try {
								product.setName(name);
								product.setPrice(new BigDecimal(price!=null && !price.isEmpty() ? price.replace(",", "."): "0"));		
								product.setTax(taxBean);		
							} catch(Exception ex) {
								// i + 1 matches the row number shown in Excel, because the header
								// takes the first row: i = 1 is reported as "Row 2". An empty
								// price is stored as 0.
								throw new SQLException("Row " + (i + 1) + ": the price " + price + " is not a number!", ex);
							}
							if (bIsNull) {
								product.insert();
							} else {
								// A product found by name keeps its record and is updated;
								// otherwise a new one is inserted.
								product.updateRecord();
							}
						}
					}
					return null;
				}
		
				@Override
				public Object call() throws Exception {
					return importProductRows();
				}
			});
		} finally {
			workbook.close();
		}
	}	
	
	
	/**
	 * Check if in the specified row there are any blank cells
	 * 
	 * @param cells
	 * @return true_if_all_cells_not_blank
	 */
	private boolean isRowComplete(Cell[] cells) {
		for (Cell cell: cells) {
			String contents = cell.getContents();
			// The method returns false on the first empty or whitespace-only cell. Null contents
			// count as filled, and an empty array gives true.
			if ((contents!=null) && (contents.trim().length() == 0)) {
				return false;
			}
		}
		return true;
	}
}
