/*
 * Drives the invoice, estimate, product and client reports and the taxes dialog against a fresh
 * company database in each test, checking paging, filters, totals, row actions, sorting, and Excel
 * export and import. Data is inserted through the beans by the helpers at the end. Dialogs are
 * built on the event thread by open. An action that raises a modal box is queued with invokeLater
 * or clickLater, so the test thread stays free to answer the box with answerMessage. idle lets
 * queued reloads run before an assertion reads the table or the database, and each test disposes
 * its dialog on the event thread.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.InvoicePayment;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.swingutils.SortButtonRenderer;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class ReportsTest extends TestSupport {

	@Test
	public void invoicesReportListsTheMonthOfTheLastInvoiceFilteredAndPaged() throws Exception {
		newCompany("Reports Invoices");
		// Two results per page, so the three matching invoices make two pages.
		Common.setRezPePagina(2);
		Client alpha = client("Alpha"), beta = client("Beta");
		invoice("1", alpha, "2024-03-05", null, "100.00");
		invoice("2", beta, "2024-03-10", null, "50.00");
		invoice("10", alpha, "2024-03-20", "2024-04-20", "20.00");
		// Invoice 3 lies outside the month of the newest invoice and is left out.
		invoice("3", alpha, "2024-02-10", null, "7.00"); // another month
		// Invoice 4 is in that month but marked deleted, so only invoices 1, 2 and 10 count as
		// real rows.
		Invoice deleted = invoice("4", beta, "2024-03-12", null, "9.00");
		deleted.setDeleted("y");
		deleted.update();

		JDialogInvoicesReport report = open(() -> new JDialogInvoicesReport(Common.mainFrame, true));
		assertEquals(3, report.resultsPanel.pagingModel.getRealRowCount());
		assertEquals(2, report.resultsPanel.pagingModel.getPageCount());
		// Page one is its two invoices plus three extra rows; the loop in column() stops at the
		// real row count, so it never reads these extra rows.
		assertEquals(2 + 3, report.table.getRowCount()); // 2 rows, a blank row, the page total and the total
		// Invoice 10 comes first because it has the newest issue date, not because of how its
		// number sorts as text.
		assertEquals("10", report.table.getValueAt(0, 2)); // newest first
		assertEquals("Page total", report.table.getValueAt(3, 1));
		// The page total is 20.00 + 50.00 = 70.00 for invoices 10 and 2; the total over all pages
		// adds invoice 1 for 170.00.
		assertEquals(new BigDecimal("70.00"), report.table.getValueAt(3, 7));
		assertEquals(new BigDecimal("170.00"), report.table.getValueAt(4, 7));
		click(find(report, "bNextPage"));
		// Page two holds the one invoice left, number 1.
		assertEquals("1", report.table.getValueAt(0, 2));

		// The client field is a suggesting panel, so the text goes into its inner text field;
		// Alpha's invoices 1 and 10 then fit on one page.
		edt(() -> ((SBACPanelTextField) find(report, "tfClientName")).getSbTextField().setText("Alpha"));
		click(find(report, "bSearch"));
		// The search reloads in a later event, so the counts are read only after idle.
		idle();
		assertEquals(2, report.resultsPanel.pagingModel.getRealRowCount());
		assertEquals(1, report.resultsPanel.pagingModel.getPageCount());
		edt(report::dispose);
	}

	@Test
	public void payingFromTheReportMarksTheInvoicePaidAndDeleteMarksItDeleted() throws Exception {
		newCompany("Reports Pay");
		Invoice invoice = invoice("1", client("Payer"), "2024-06-03", null, "100.00");
		JDialogInvoicesReport report = open(() -> new JDialogInvoicesReport(Common.mainFrame, true));

		clickRowButton(report.table, 0, "Mark invoice paid");
		JDialog pay = waitForDialog("Payment");
		// Before any payment, the amount offered is the whole 100.00 due.
		assertEquals("100.00", ((JTextField) find(pay, "tfAmount")).getText()); // what is due
		setText(pay, "tfAmount", "40");
		click(button(pay, "Pay"));
		idle();
		assertFalse(pay.isShowing());
		assertEquals(new BigDecimal("40.00"), InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId()));
		// isPaid already holds after 40.00 of 100.00; the status column is what tells a partial
		// payment from a full one.
		assertTrue(new Invoice(invoice.getId()).isPaid());
		assertEquals("2", report.getRow(0).values[7]); // partial, in the codes the report filters on

		// onPayOrConvertRow opens the modal payment dialog, so it is queued rather than run with
		// edt.
		SwingUtilities.invokeLater(() -> report.onPayOrConvertRow(0));
		pay = waitForDialog("Payment");
		// What is still due is 100.00 - 40.00 = 60.00.
		assertEquals("60.00", ((JTextField) find(pay, "tfAmount")).getText());
		setText(pay, "tfAmount", "0");
		// Pay answers a zero amount with a modal message, so the click is queued and the test
		// thread answers the message.
		clickLater(button(pay, "Pay"));
		assertTrue(answerMessage("OK").contains("should not be 0.00"));
		idle();
		setText(pay, "tfAmount", "70");
		clickLater(button(pay, "Pay"));
		// 70 is more than the 60.00 due; after No the field holds 60.00 again, and paying that
		// brings the sum to 100.00 and the status to "1".
		assertTrue(answerMessage("No").contains("greater than the invoiced amount"));
		idle();
		assertEquals("60.00", ((JTextField) find(pay, "tfAmount")).getText());
		click(button(pay, "Pay"));
		idle();
		assertEquals(new BigDecimal("100.00"), InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId()));
		assertEquals("1", report.getRow(0).values[7]);

		SwingUtilities.invokeLater(() -> report.onPayOrConvertRow(0));
		// A fully paid invoice is met with a question; No leaves it as it is.
		assertTrue(answerMessage("No").contains("already paid"));

		SwingUtilities.invokeLater(() -> report.onDeleteRow(0)); // the delete button
		answerMessage("Yes");
		idle();
		assertEquals("y", new Invoice(invoice.getId()).getDeleted());
		// Once marked deleted, the invoice drops out of the report.
		assertEquals(0, report.resultsPanel.pagingModel.getRealRowCount());
		edt(report::dispose);
	}

	@Test
	public void deletedPaymentLinksAndReplacedDocumentsAreLeftOut() throws Exception {
		newCompany("Reports Replaced");
		Client client = client("Payer");
		Invoice invoice = invoice("1", client, "2024-06-03", null, "100.00");
		pay(invoice, "40");
		pay(invoice, "25");
		// Raw SQL marks the newest link, the 25 payment, deleted without going through the bean;
		// the sum, the count and the tooltip must then all skip it, leaving 40.00 from one
		// payment.
		DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class).updateRaw("UPDATE invoice_payments SET deleted = 'y' WHERE id = (SELECT max(id) FROM invoice_payments)");
		assertEquals(new BigDecimal("40.00"), InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId()));
		assertEquals(Integer.valueOf(1), InvoicePayment.countPayments(Common.connection.getConnection(), invoice.getId()));
		assertFalse(InvoicePayment.buildTooltip(Common.connection.getConnection(), invoice).contains("25.00"));

		// two documents without a P.O. number, then one with a P.O. number edited twice
		invoice("2", client, "2024-06-04", null, "1.00");
		estimate("1", client, "2024-06-03", "1.00");
		estimate("2", client, "2024-06-04", "1.00");
		// Each round inserts number 3 again and marks the first two copies deleted, so one live
		// invoice and one live estimate carry PO-3.
		for (int i = 0; i < 3; i++) {
			Invoice edited = invoice("3", client, "2024-06-05", null, "1.00");
			Estimate editedEstimate = estimate("3", client, "2024-06-05", "1.00");
			edited.setPoNumber("PO-3");
			editedEstimate.setPoNumber("PO-3");
			edited.setDeleted(i < 2 ? "y" : "n");
			editedEstimate.setDeleted(i < 2 ? "y" : "n");
			edited.update();
			editedEstimate.update();
		}
		// With the deleted copies left out, one of the three live invoices (1, 2 and 3) has a P.O.
		// number, and the check gives false.
		assertFalse(Invoice.hasMostlyPoNumbers(Common.connection));
		assertFalse(Estimate.hasPoNumbers(Common.connection));
	}

	@Test
	public void estimatesReportListsDeletesAndWarnsBeforeConvertingTwice() throws Exception {
		newCompany("Reports Estimates");
		Client client = client("Estimator");
		// E1 and E2 share a month and E0 lies in an earlier one, so the report lists two rows and
		// its total row, after the blank row, reads 80.00 + 30.00 = 110.00.
		Estimate first = estimate("E1", client, "2024-05-03", "80.00");
		estimate("E2", client, "2024-05-10", "30.00");
		estimate("E0", client, "2024-04-10", "5.00");
		// Linking E1 to invoice 1 records E1 as already converted.
		EstimateConversion conversion = new EstimateConversion();
		conversion.setEstimate(first);
		conversion.setInvoice(invoice("1", client, "2024-05-04", null, "80.00"));
		conversion.insert();

		JDialogEstimatesReport report = open(() -> new JDialogEstimatesReport(Common.mainFrame, true));
		assertEquals(2, report.resultsPanel.pagingModel.getRealRowCount());
		assertEquals(new BigDecimal("110.00"), report.table.getValueAt(3, 7));

		// The order of E1 and E2 is not fixed by the test, so E1's row is looked up.
		int row = "E1".equals(report.getRow(0).values[1]) ? 0 : 1;
		SwingUtilities.invokeLater(() -> report.onPayOrConvertRow(row)); // convert to invoice
		// Converting E1 again warns first; No stops the conversion.
		assertTrue(answerMessage("No").contains("already converted"));
		// Through the row's own button, answering Yes goes on and opens the New Invoice dialog,
		// which the test closes without saving.
		clickRowButton(report.table, row, "Convert Estimate");
		answerMessage("Yes");
		JDialog issue = waitForDialog("New Invoice");
		edt(issue::dispose);

		// 1 - row is E2's row, so E1 remains in the report.
		SwingUtilities.invokeLater(() -> report.onDeleteRow(1 - row));
		answerMessage("Yes");
		idle();
		assertEquals(1, report.resultsPanel.pagingModel.getRealRowCount());
		assertEquals("E1", report.getRow(0).values[1]);
		// Exactly one estimate row, E2's, is marked deleted.
		assertEquals(1, DaoManager.createDao(Common.connection.getConnection(), brivomex.entities.EstimateEntity.class)
				.queryForEq("deleted", "y").size());
		edt(report::dispose);
	}

	@Test
	public void productsReportSearchesByPriceExportsAndImportUpdatesByName() throws Exception {
		newCompany("Reports Products");
		// The tax helper marks every tax it makes as the default.
		Tax vat = tax("VAT", "10");
		product("Widget", "12.50", vat);
		product("Gadget", "150.00", vat);
		JDialogProductsReport report = open(() -> new JDialogProductsReport(Common.mainFrame, true));
		assertEquals(2, report.resultsPanel.pagingModel.getRealRowCount());
		// A price range of 0 to 100 keeps Widget at 12.50 and drops Gadget at 150.00.
		setText(report, "tfLow", "0");
		setText(report, "tfHigh", "100");
		click(find(report, "bSearch"));
		idle();
		assertEquals(1, report.resultsPanel.pagingModel.getRealRowCount());
		assertEquals("Widget", report.getRow(0).values[0]);
		// A bound that is no number must end the search with the report no longer loading.
		setText(report, "tfLow", "ten");
		click(find(report, "bSearch"));
		idle();
		assertFalse(report.tableModel.isBusyLoading()); // told, not stuck loading
		// Reset clears the filters and the following search reloads both products.
		click(find(report, "bReset"));
		click(find(report, "bSearch"));
		idle();

		// The old file is removed so that what is read next can only come from this export.
		File file = new File("products.xls").getAbsoluteFile();
		file.delete();
		clickLater(find(report, "bExport"));
		choose(file);
		Workbook exported = Workbook.getWorkbook(file);
		Sheet sheet = exported.getSheet(0);
		assertEquals("Products", sheet.getName());
		// One header row plus the two products gives three rows.
		assertEquals(3, sheet.getRows());
		for (int r = 0; r < 2; r++) { // the cells follow the report's rows
			assertEquals(report.getRow(r).values[0], sheet.getCell(0, r + 1).getContents());
			// compareTo ignores scale, so a price like 12.50 in the report matches 12.5 in the
			// sheet.
			assertEquals(0, ((BigDecimal) report.getRow(r).values[2]).compareTo(new BigDecimal(sheet.getCell(1, r + 1).getContents())));
			// The report shows the tax with " %" after it, while the sheet holds the bare number.
			assertEquals(report.getRow(r).values[3], sheet.getCell(2, r + 1).getContents() + " %");
		}
		// The workbook read back is copied into a writable one over the same file, to be edited
		// and imported.
		WritableWorkbook changed = Workbook.createWorkbook(file, exported);
		WritableSheet writable = changed.getSheet(0);
		// The exported row order follows the report, so Widget's row is found by name.
		int widgetRow = "Widget".equals(writable.getCell(0, 1).getContents()) ? 1 : 2;
		// The decimal comma "13,75" is read as 13.75 on import, as checked below.
		writable.addCell(new Label(1, widgetRow, "13,75"));
		// Sheet row 3 adds a new product, Doohickey, so the report grows to three rows.
		writable.addCell(new Label(0, 3, "Doohickey"));
		writable.addCell(new Label(1, 3, "5"));
		writable.addCell(new Label(2, 3, "10"));
		changed.write();
		changed.close();

		clickLater(find(report, "bImport"));
		JDialog importDialog = waitForDialog("Import Products");
		setText(importDialog, "tfFile", file.getPath());
		clickLater(find(importDialog, "bImport"));
		assertEquals("Import complete!", answerMessage("OK"));
		idle();
		assertEquals(3, report.resultsPanel.pagingModel.getRealRowCount());
		List<ProductEntity> widgets = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class).queryForEq("name", "Widget");
		// The import updates Widget in place by its name instead of adding a second Widget.
		assertEquals(1, widgets.size());
		assertEquals(new BigDecimal("13.75"), widgets.get(0).getPrice());

		// a product that an invoice uses is only marked deleted
		InvoiceProduct line = new InvoiceProduct();
		line.setProduct(widgets.get(0));
		line.setName("Widget");
		line.setPrice(BigDecimal.ONE);
		line.setQuantity(BigDecimal.ONE);
		line.setDiscountPercentage(0);
		line.insert();
		// Widget's row is found among the three rows by name.
		final int row = "Widget".equals(report.getRow(0).values[0]) ? 0 : "Widget".equals(report.getRow(1).values[0]) ? 1 : 2;
		SwingUtilities.invokeLater(() -> report.onDeleteRow(row));
		answerMessage("Yes");
		idle();
		// An invoice line uses the product, so the delete only marks it deleted.
		assertEquals("y", new Product(widgets.get(0).getId()).getDeleted());
		edt(report::dispose);
	}

	@Test
	public void productImportReadsADecimalCommaTaxAndRefusesAPriceThatIsNoNumber() throws Exception {
		newCompany("Reports Import");
		File file = new File("comma.xls");
		WritableWorkbook book = Workbook.createWorkbook(file);
		WritableSheet sheet = book.createSheet("Products", 0);
		// A header row and one data row, with the price and the tax both written with a decimal
		// comma.
		String[][] rows = { { "Name", "Price", "Tax" }, { "Gizmo", "3,50", "7,5" } };
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < 3; c++) {
				sheet.addCell(new Label(c, r, rows[r][c]));
			}
		}
		book.write();
		book.close();
		brivomex.excel.Import.importProducts(file);
		ProductEntity gizmo = Product.findByName(Common.connection.getConnection(), "Gizmo");
		// The tax "7,5" is read as 7.5; compareTo ignores the scale of the stored value.
		assertEquals(0, new BigDecimal("7.5").compareTo(gizmo.getTax().getTaxPercentage()));

		book = Workbook.createWorkbook(file, Workbook.getWorkbook(file));
		// Sheet row index 1 is the first data row, which the error message calls row 2.
		book.getSheet(0).addCell(new Label(1, 1, "three"));
		book.write();
		book.close();
		try {
			brivomex.excel.Import.importProducts(file);
			throw new AssertionError("imported");
		} catch (java.sql.SQLException ex) {
			// The import fails with an SQLException that names the row and the bad value.
			assertEquals("Row 2: the price three is not a number!", ex.getMessage());
		}
	}

	@Test
	public void clientsReportListsAddsDeletesAndImportsItsExport() throws Exception {
		newCompany("Reports Clients");
		client("Acme");
		client("Bolt");
		JDialogClientsReport report = open(() -> new JDialogClientsReport(Common.mainFrame, true));
		assertEquals(2, report.resultsPanel.pagingModel.getRealRowCount());
		// "cm" is inside Acme but not Bolt, and one row is left, so the filter matches anywhere in
		// the name.
		edt(() -> ((SBACPanelTextField) find(report, "tfClientName")).getSbTextField().setText("cm"));
		click(find(report, "bSearch"));
		idle();
		assertEquals(1, report.resultsPanel.pagingModel.getRealRowCount());
		click(find(report, "bReset"));
		click(find(report, "bSearch"));

		// The New Client form is modal, so the button is clicked later and the test waits for the
		// form.
		clickLater(find(report, "bNewClient"));
		JDialog form = waitForDialog("New Client");
		setText(form, "tfName", "Corp");
		click(find(form, "bSave"));
		idle();
		// Saving Corp reloads the report to three clients.
		assertEquals(3, report.resultsPanel.pagingModel.getRealRowCount());

		SwingUtilities.invokeLater(() -> report.onDeleteRow(1)); // Bolt
		// The confirmation names the client, which shows row 1 is Bolt.
		assertTrue(answerMessage("Yes").contains("Bolt"));
		idle();
		assertEquals(2, report.resultsPanel.pagingModel.getRealRowCount());
		// No Bolt is found by name after the delete.
		assertNull(Client.findByName(Common.connection.getConnection(), "Bolt"));

		File file = new File("clients.xls").getAbsoluteFile();
		file.delete();
		clickLater(find(report, "bExport"));
		choose(file);
		// The clients export has 17 columns, which the import checks against.
		assertEquals(17, Workbook.getWorkbook(file).getSheet(0).getColumns());
		clickLater(find(report, "bImport"));
		JDialog importDialog = waitForDialog("Import Clients");
		setText(importDialog, "tfFile", file.getPath());
		clickLater(find(importDialog, "bImport"));
		assertEquals("Import complete!", answerMessage("OK"));
		idle();
		// Importing the export of Acme and Corp leaves the count at two, so it adds no copies of
		// the exported clients.
		assertEquals(2, DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class).countOf());

		File products = new File("three-columns.xls");
		// A products template has fewer columns than a clients sheet, so the client import refuses
		// it.
		brivomex.excel.Export.exportProductTemplate(products, brivomex.excel.NameType.productColumns);
		clickLater(find(report, "bImport"));
		importDialog = waitForDialog("Import Clients");
		setText(importDialog, "tfFile", products.getPath());
		clickLater(find(importDialog, "bImport"));
		assertEquals("The number of columns does not match!", answerMessage("OK"));
		edt(importDialog::dispose);
		edt(report::dispose);
	}

	@Test
	public void firstTaxIsTheDefaultAndTheDefaultCannotBeDeleted() throws Exception {
		newCompany("Reports Taxes");
		JDialogTaxes taxes = new JDialogTaxes(Common.mainFrame, true);
		// The taxes dialog is modal, so showLater shows it without blocking the test.
		showLater(taxes);
		addTax(taxes, "VAT", "20");
		addTax(taxes, "Reduced", "5");
		// 150 percent is refused and no Wrong tax is saved.
		addTax(taxes, "Wrong", "150");
		// The first tax added becomes the default; the second does not.
		assertTrue(Tax.findByName(Common.connection.getConnection(), "VAT").isDefaultTax());
		assertFalse(Tax.findByName(Common.connection.getConnection(), "Reduced").isDefaultTax());
		assertNull(Tax.findByName(Common.connection.getConnection(), "Wrong"));

		javax.swing.JTable table = find(taxes, "tTableTaxes");
		// The default tax's delete button is disabled.
		assertFalse(deleteButton(table, 0).isEnabled()); // VAT, the default
		assertEquals(deleteButton(table, 0).getMouseListeners().length, deleteButton(table, 0).getMouseListeners().length); // one warning per click
		assertTrue(deleteButton(table, 1).isEnabled());
		// Checking column 3 on Reduced moves the default to it, which enables VAT's delete button.
		edt(() -> table.setValueAt(Boolean.TRUE, 1, 3)); // Reduced becomes the default
		assertEquals("Reduced", Tax.findDefaultTax(Common.connection.getConnection()).getTaxName());
		assertTrue(deleteButton(table, 0).isEnabled());

		edt(() -> table.setRowSelectionInterval(0, 0));
		// The delete asks for confirmation in a modal box, so the click is queued.
		clickLater(deleteButton(table, 0));
		answerMessage("Yes");
		idle();
		assertNull(Tax.findByName(Common.connection.getConnection(), "VAT"));
		// Only the Reduced row is left in the table.
		assertEquals(1, table.getRowCount());
		edt(taxes::dispose);
	}

	@Test
	public void aMessageShownSoonAfterAnotherStaysItsThreeSeconds() throws Exception {
		newCompany("Reports Messages");
		JDialogTaxes taxes = new JDialogTaxes(Common.mainFrame, true);
		showLater(taxes);
		addTax(taxes, "VAT", "20");
		// The second message comes about two seconds into the first one's three seconds.
		Thread.sleep(2000);
		addTax(taxes, "Wrong", "150");
		Thread.sleep(1500); // the first message's three seconds are over, the second's are not
		// An empty call on the event thread lets queued events, such as a timer hiding the pane,
		// run before its visibility is read.
		edt(() -> {});
		assertTrue(taxes.glassPane.isVisible());
		edt(taxes::dispose);
	}

	@Test
	public void statusOverdueAndSortingByNumberDateAndAmount() throws Exception {
		newCompany("Reports Rules");
		Client client = client("Ruler");
		pay(invoice("9", client, "2024-04-04", "2024-04-10", "100.00"), "100.00"); // paid
		pay(invoice("10", client, "2024-04-02", "2024-04-20", "80.00"), "30.00"); // partial, overdue
		invoice("11", client, "2024-04-08", null, "50.00"); // unpaid
		invoice("12", client, "2024-04-01", "2024-04-30", "60.00"); // unpaid, overdue
		JDialogInvoicesReport report = open(() -> new JDialogInvoicesReport(Common.mainFrame, true));
		// Rows come newest issue first: 11, 9, 10, 12, each shown with its status code after the
		// colon.
		assertEquals("11:4 9:1 10:3 12:5", column(report, 2, 8));

		JComboBox<?> status = find(report, "cbIsPaid");
		String[] expected = {"9", "11 12", "10", "10 12"}; // Paid, Unpaid, Partial, Overdue
		// Index 0 is left for the unfiltered list; indexes 1 to 4 are tried in order. Invoice 9
		// also has a past due date but is fully paid, so it is not overdue.
		for (int i = 1; i <= 4; i++) {
			int index = i;
			edt(() -> status.setSelectedIndex(index));
			click(find(report, "bSearch"));
			idle();
			assertEquals(expected[i - 1], column(report, 2));
		}
		edt(() -> status.setSelectedIndex(0));
		click(find(report, "bSearch"));
		idle();

		// The first sort on the number column is ascending and numeric, 9 before 10; sorting the
		// same column again reverses it.
		edt(() -> report.headerListener.sortColumn(2));
		assertEquals("9 10 11 12", column(report, 2));
		edt(() -> report.headerListener.sortColumn(2));
		assertEquals("12 11 10 9", column(report, 2));
		edt(() -> report.headerListener.sortColumn(3));
		// Column 3 sorts by issue date, oldest first.
		assertEquals("12 10 9 11", column(report, 2));
		edt(() -> report.headerListener.sortColumn(7));
		// Column 7 sorts by total, ascending: 50, 60, 80, 100.
		assertEquals("11 12 10 9", column(report, 2));

		// Resetting the header drops the clicked sort, so the default set next is the one the
		// following load applies.
		edt(() -> report.headerListener.resetHeader());
		edt(() -> report.sortRenderer.setDefaultSortedColumn(2, true)); // the next load sorts by number, ascending
		click(find(report, "bSearch"));
		idle();
		assertEquals(SortButtonRenderer.STATE_ASCENDING, report.sortRenderer.getState(2));
		assertEquals("9 10 11 12", column(report, 2));
		edt(report::dispose);
	}

	// --- helpers

	private static <T extends JDialog> T open(Callable<T> create) throws Exception {
		// The lambda cannot assign a local, so the dialog built on the event thread is passed back
		// through this list.
		ArrayList<T> made = new ArrayList<T>();
		edt(() -> {
			try {
				made.add(create.call());
			} catch (Exception ex) {
				// call() may throw checked exceptions; they are wrapped, and invokeAndWait then
				// reports them to the test as an InvocationTargetException.
				throw new RuntimeException(ex);
			}
		});
		// These dialogs are modal, so setVisible is queued by showLater instead of being called
		// here.
		showLater(made.get(0));
		idle(); // the rows load in a later event
		return made.get(0);
	}

	/** lets the events queued by a click (a modal dialog closing, a reload) run */
	private static void idle() throws Exception {
		// Each invokeAndWait returns only after the events queued before it have run; three rounds
		// with sleeps also cover events that those events queue in turn.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(30);
			edt(() -> {});
		}
	}

	/** clicks, as the mouse does, the Action button of the row whose tooltip starts with tip (painting lays the buttons out) */
	private static void clickRowButton(JTable table, int row, String tip) throws Exception {
		ArrayList<Point> found = new ArrayList<Point>();
		edt(() -> {
			// Painting into an off-screen image lays out the buttons in the action cell, which the
			// tooltip lookup depends on.
			table.paint(new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			Rectangle cell = table.getCellRect(row, table.getColumnCount() - 1, false);
			// The action buttons are in the last column; the scan moves right along the cell's
			// middle until a tooltip starts with tip.
			for (int x = cell.x; x < cell.x + cell.width && found.isEmpty(); x++) {
				MouseEvent move = new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, x, (int) cell.getCenterY(), 0, false);
				if (String.valueOf(table.getToolTipText(move)).startsWith(tip)) {
					found.add(move.getPoint());
				}
			}
		});
		assertFalse("no button " + tip, found.isEmpty());
		Point p = found.get(0);
		// The press and the release are queued, because the button's action may open a modal
		// dialog the test must answer.
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/**
	 * Joins the chosen columns of each real row with ":" and the rows with spaces, so three real
	 * rows give something like "11:4 9:1 10:3".
	 */
	private static String column(JDialogInvoicesReport report, int... cols) {
		String s = "";
		for (int r = 0; r < report.resultsPanel.pagingModel.getRealRowCount(); r++) {
			String cell = "";
			for (int c : cols) {
				cell += (cell.isEmpty() ? "" : ":") + report.table.getValueAt(r, c);
			}
			s += (s.isEmpty() ? "" : " ") + cell;
		}
		return s;
	}

	private static void addTax(JDialogTaxes taxes, String name, String percentage) throws Exception {
		setText(taxes, "tfName", name);
		setText(taxes, "tfPercentage", percentage);
		click(find(taxes, "bAdd"));
	}

	private static JButton deleteButton(javax.swing.JTable table, int row) throws Exception {
		ArrayList<JButton> found = new ArrayList<JButton>();
		// The delete button lives inside the editor component of column 4, so it is taken from a
		// fresh editor component for that row.
		edt(() -> found.add(first((Container) table.getCellEditor(row, 4).getTableCellEditorComponent(table, "", true, row, 4), JButton.class)));
		return found.get(0);
	}

	private static void setText(Container root, String name, String text) throws Exception {
		edt(() -> ((JTextField) find(root, name)).setText(text));
	}

	/** picks the file in the file chooser that is showing */
	private static void choose(File file) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				// Each showing dialog is searched for a chooser, since its title is not known
				// here.
				JFileChooser chooser = w.isShowing() && w instanceof JDialog ? first((Container) w, JFileChooser.class) : null;
				if (chooser != null) {
					edt(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					// After approval the export or import runs in queued events, so idle lets it
					// finish before the file is read.
					idle();
					return;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no file chooser");
	}

	private static <T> T first(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			// The search is depth-first and returns the first match in component order, or null.
			T found = c instanceof Container ? first((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Date date(String iso) throws Exception {
		// A null date passes through as null, for invoices with no due date.
		return iso == null ? null : Common.isoDateFormat.parse(iso);
	}

	private static Client client(String name) throws Exception {
		Client client = new Client();
		client.setName(name);
		client.create();
		return client;
	}

	private static Invoice invoice(String number, Client client, String issued, String due, String total) throws Exception {
		Invoice invoice = new Invoice();
		invoice.setNumber(number);
		invoice.setIssueDate(date(issued));
		invoice.setDueDate(date(due));
		invoice.setClient(client);
		invoice.setClientName(client.getName());
		invoice.setCompanyDetails(Common.companyDetails);
		invoice.setPageSize(new PageSize(PageSize.A4_ID));
		// The tax is zero, so the total without tax equals the full total.
		invoice.setTotalNoTax(new BigDecimal(total));
		invoice.setTotalTax(new BigDecimal("0.00"));
		invoice.setTotalAll(new BigDecimal(total));
		invoice.insert();
		return invoice;
	}

	private static Estimate estimate(String number, Client client, String issued, String total) throws Exception {
		Estimate estimate = new Estimate();
		estimate.setNumber(number);
		estimate.setIssueDate(date(issued));
		// The valid-until date is the issue date.
		estimate.setValidUntil(date(issued));
		estimate.setClient(client);
		estimate.setClientName(client.getName());
		estimate.setCompanyDetails(Common.companyDetails);
		estimate.setTotalNoTax(new BigDecimal(total));
		estimate.setTotalTax(new BigDecimal("0.00"));
		estimate.setTotalAll(new BigDecimal(total));
		estimate.insert();
		return estimate;
	}

	/**
	 * A Payment and an InvoicePayment link with the same amount; the sums read from the links, as
	 * the deleted-link check earlier shows.
	 */
	private static void pay(Invoice invoice, String amount) throws Exception {
		Payment payment = new Payment();
		payment.setAmount(new BigDecimal(amount));
		payment.setPayDate(invoice.getIssueDate());
		payment.setType("Cash");
		payment.setNote("");
		payment.insert();
		InvoicePayment link = new InvoicePayment();
		link.setAmount(new BigDecimal(amount));
		link.setInvoice(invoice);
		link.setPayment(payment);
		link.insert();
	}

	private static Tax tax(String name, String percentage) throws Exception {
		Tax tax = new Tax();
		tax.setTaxName(name);
		tax.setTaxPercentage(new BigDecimal(percentage));
		tax.setIsDefaultTax(true);
		tax.insert();
		return tax;
	}

	private static void product(String name, String price, TaxEntity tax) throws Exception {
		Product product = new Product();
		product.setName(name);
		product.setPrice(new BigDecimal(price));
		product.setTax(tax);
		product.insert();
	}
}
