package brivomex;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.beans.Tax;

/**
 * Writes that network clients ask the server to make (HandlersImpl.execute).
 */
public class TestORMLite {

	/** inserts a tax from (name, percentage, default) into the open company's database */
	public static void insertTaxFromValues(Object[] values) throws SQLException {
		Tax tax = new Tax();
		// String.valueOf turns a null name into the text "null".
		tax.setTaxName(String.valueOf(values[0]));
		// values[1] must be a decimal string such as "19.5"; anything else throws
		// NumberFormatException.
		tax.setTaxPercentage(new BigDecimal(String.valueOf(values[1])));
		// Any text but "true" (case ignored) gives false.
		tax.setIsDefaultTax(Boolean.parseBoolean(String.valueOf(values[2])));
		tax.getMainDao().create(tax);
	}
}
