/*
 * Describes one spreadsheet column by its header text and data type, and holds the fixed column
 * lists for clients, products, invoices and estimates. Export.writeHeaders reads each entry's name
 * for the header cell and width and its type for the column format. The order of each list fixes
 * the column indexes used by the export and import code; clientColumns has 17 entries, the count
 * both client export and import depend on. The lists are public static mutable fields shared by
 * all callers, so a change to one affects every later export.
 */
package brivomex.excel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A column will have a name and a type. Theese columns are used for export and import
 * 
 */
public class NameType {
	
	// types of data in an excel file
	public enum Types{STRING, NUMBER, DATE};
	
	/**
	 * Header text; its length also sets the column width in writeHeaders.
	 */
	public String name; // the name of a column
	/**
	 * Chooses the column format in writeHeaders.
	 */
	public Types type;  // the type of data in the column
	
	public NameType(String name, Types type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Leaves name and type null; both must be set before the instance reaches writeHeaders, which
	 * reads both.
	 */
	public NameType() {
		super();
	}
	
	// list of columns to use
	
	public static ArrayList<NameType> clientColumns = new ArrayList<NameType>(Arrays.asList( 
			new NameType("Client Name", NameType.Types.STRING),
			new NameType("Contact", NameType.Types.STRING),
			new NameType("Email", NameType.Types.STRING),
			new NameType("Phone", NameType.Types.STRING),
			
			new NameType("Billing Address", NameType.Types.STRING),
			new NameType("Billing Zip", NameType.Types.STRING),
			new NameType("Billing City", NameType.Types.STRING),
			new NameType("Billing State", NameType.Types.STRING),
			new NameType("Billing County", NameType.Types.STRING),
			new NameType("Billing Country", NameType.Types.STRING),
	
			new NameType("Shipping Address", NameType.Types.STRING),
			new NameType("Shipping Zip", NameType.Types.STRING),
			new NameType("Shipping City", NameType.Types.STRING),
			new NameType("Shipping State", NameType.Types.STRING),
			new NameType("Shipping County", NameType.Types.STRING),
			new NameType("Shipping Country", NameType.Types.STRING),
			new NameType("Other Details", NameType.Types.STRING)));
	
	/**
	 * Three columns, all STRING, so price and tax percentage are formatted as text even though
	 * they hold numbers.
	 */
	public static ArrayList<NameType> productColumns = new ArrayList<NameType>(Arrays.asList(
			new NameType("Product Name", NameType.Types.STRING),
			new NameType("Unit Price", NameType.Types.STRING),
			new NameType("Tax (%)", NameType.Types.STRING)));
	
	/**
	 * Issue and due dates are DATE columns; the last column, Status, has no stored field and is
	 * derived from payment sums during export.
	 */
	public static ArrayList<NameType> invoiceColumns = new ArrayList<NameType>(Arrays.asList(
			new NameType("Client Name", NameType.Types.STRING),
			new NameType("Invoice Number", NameType.Types.STRING),			
			new NameType("Issue Date", NameType.Types.DATE),
			new NameType("Due Date", NameType.Types.DATE),			
			new NameType("Amount", NameType.Types.STRING),
			new NameType("Tax", NameType.Types.STRING),
			new NameType("Total", NameType.Types.STRING),
			new NameType("Status", NameType.Types.STRING)));
	
	/**
	 * Seven columns: the invoice layout without Status, with Valid Until in place of Due Date.
	 */
	public static ArrayList<NameType> estimateColumns = new ArrayList<NameType>(Arrays.asList(
			new NameType("Client Name", NameType.Types.STRING),
			new NameType("Estimate Number", NameType.Types.STRING),
			new NameType("Issue Date", NameType.Types.DATE),
			new NameType("Valid Until", NameType.Types.DATE),			
			new NameType("Amount", NameType.Types.STRING),
			new NameType("Tax", NameType.Types.STRING),
			new NameType("Total", NameType.Types.STRING)));
}
