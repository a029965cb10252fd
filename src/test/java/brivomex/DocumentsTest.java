/*
 * Runs end-to-end tests of the invoice and estimate issue dialogs by driving Swing directly. Each
 * test builds a dialog through onEdt, fills fields found by component name, clicks buttons,
 * answers the dialogs that open, and then reads the saved rows back through the beans. The class
 * setup creates one company with two taxes and a client that the tests share, so they also share
 * invoice numbers and stored settings; the page-size test resets its choice to A4 for that reason.
 * Helpers at the end add lines, finalize from the preview, read private fields by reflection, and
 * collect label texts.
 */
package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.PageSize;
import brivomex.beans.Tax;
import brivomex.frames.JDialogIssueEstimate;
import brivomex.frames.JDialogIssueInvoice;
import brivomex.jasper.ReportGenerator;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class DocumentsTest extends TestSupport {

	/**
	 * Shared by all tests: VAT at 20% is created as the default tax and GST at 5% as a non-default
	 * one.
	 */
	static Tax vat, gst;
	static Client acme;

	/**
	 * Runs once for the whole class, before any test. The client's shipping fields are set to
	 * empty strings rather than left unset.
	 */
	@BeforeClass
	public static void company() throws Exception {
		newCompany("Documents Co");
		vat = tax("VAT", "20", true);
		gst = tax("GST", "5", false);
		acme = new Client();
		acme.setName("Acme Ltd");
		acme.setBillingAddress("1 Main St");
		acme.setShippingAddress("");
		acme.setShippingCity("");
		acme.setShippingZip("");
		acme.create();
	}

	/**
	 * Creates a stored tax that is not marked deleted. The percentage is parsed from its string,
	 * so "20" becomes BigDecimal 20.
	 */
	static Tax tax(String name, String percentage, boolean isDefault) throws Exception {
		Tax t = new Tax();
		t.setTaxName(name);
		t.setTaxPercentage(new BigDecimal(percentage));
		t.setIsDefaultTax(isDefault);
		t.setDeleted("n");
		Tax.createTax(Common.connection.getConnection(), t);
		return t;
	}

	@Test
	public void invoiceIssuedThroughTheDialogIsSavedByFinalize() throws Exception {
		// Adds a new client and a new product through their Add New forms, then a typed line, and
		// pays the invoice before finalizing it.
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		assertNotesScrollBySameStep(d);
		String number = ((JTextField) find(d, "tfNumber")).getText();
		SBACPanelTextField client = find(d, "tfClient");
		// The action is queued on the event thread, so this thread is free to wait for the form it
		// opens.
		later(() -> client.getAddNewActionListener().onAddNew(null));
		JDialog form = waitForDialog("New Client");
		type(form, "tfName", "Brand New Co");
		type(form, "tfBillingAddress", "5 Elm St");
		type(form, "tfBillingCity", "Shelbyville");
		click(button(form, "Save"));
		SBACPanelTextField product = find(d, "tfProductService");
		later(() -> product.getAddNewActionListener().onAddNew(null));
		form = waitForDialog("New Product");
		type(form, "tfName", "Widget");
		type(form, "tfPrice", "10");
		click(button(form, "Save"));
		// An empty task through edt lets the events already queued run before the price is
		// checked.
		edt(() -> { });
		// The new product's price of 10 is copied into the line as 10.00.
		assertEquals("10.00", ((JTextField) find(d, "tfPrice")).getText());
		type(d, "tfQTY", "3");
		click(button(d, "ADD"));
		addTypedLine(d, "Consulting", "100", gst);
		click(button(d, "Mark Invoice Paid"));
		finalizeFromPreview(d, "Preview Invoice", "Preview invoice");

		Invoice invoice = Invoice.findByNumber(Common.connection.getConnection(), number);
		assertEquals("Brand New Co", invoice.getClientName());
		// Widget is 3 × 10.00 = 30.00, plus the default VAT at 20%, which adds 6.00. Consulting is
		// 100.00 with GST at 5%, which adds 5.00. That gives 130.00 + 11.00 = 141.00.
		assertEquals(new BigDecimal("141.00"), invoice.getTotalAll().setScale(2));
		assertEquals(new BigDecimal("11.00"), invoice.getTotalTax().setScale(2));
		assertEquals(2, invoice.getInvoiceProducts().size());
		// Marking the invoice paid stores payments equal to the full total.
		assertEquals(new BigDecimal("141.00"), InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId()).setScale(2));
		// Consulting was typed rather than picked from a list, so it must now exist as a stored
		// product.
		assertNotNull(brivomex.beans.Product.findByName(Common.connection.getConnection(), "Consulting"));
	}

	@Test
	public void aClickOnTheRightEdgeOfAddNewDeletesNothing() throws Exception {
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		SBAutoSuggesterJTextField field = ((SBACPanelTextField) find(d, "tfClient")).getSbTextField();
		// The suggestion list is the view of the scroll pane that is the popup's first child.
		JList<?> list = (JList<?>) ((JScrollPane) field.getPopUp().getComponent(0)).getViewport().getView();
		later(() -> {
			list.setSelectedIndex(0); // as the shown list has
			for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_CLICKED }) {
				// A move and then a click are sent 5 pixels from the list's right edge, at height
				// 2, on the first row.
				list.dispatchEvent(new MouseEvent(list, id, 0, 0, list.getWidth() - 5, 2, 1, false));
			}
		});
		edt(() -> { });
		// Any showing dialog titled Error fails the test. It is answered first so that it does not
		// stay open for the tests that follow.
		boolean error = false;
		for (Window w : Window.getWindows()) {
			error |= w.isShowing() && w instanceof JDialog && "Error".equals(((JDialog) w).getTitle());
		}
		if (error) {
			answerMessage("OK");
		}
		assertFalse(error);
		edt(d::dispose);
	}

	@Test
	public void suggestionsAskForTheSetListSizeTellObserversOnTheEventThreadAndStopWhenTheFieldIsCleared() throws Exception {
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		SBAutoSuggesterJTextField field = ((SBACPanelTextField) find(d, "tfClient")).getSbTextField();
		// The latch holds the builder inside its search until the test releases it, so the field
		// can be cleared while that search is still running.
		CountDownLatch release = new CountDownLatch(1);
		// Vectors are synchronized, which lets the builder and the observers add entries from
		// threads other than the test thread.
		List<Integer> asked = new Vector<>();
		List<Boolean> onEdt = new Vector<>();
		AutosuggesterDataBuilder clients = new AutosuggesterDataBuilder() {
			public long getCount() {
				return 1;
			}

			public ArrayList<AutosuggesterItem> buildItems(String text, Integer size) {
				asked.add(size);
				try {
					release.await();
				} catch (InterruptedException ex) {
				}
				return new SBACClients().buildItems(text, size);
			}
		};
		field.setDataBuilder(clients);
		field.addObserver((o, arg) -> onEdt.add(SwingUtilities.isEventDispatchThread()));
		edt(() -> {
			field.setMaxListSize(5);
			field.showSuggestionsFor("a", false);
		});
		// Waits only for the first request. The supplier returns false, so this wait does not also
		// require the search to finish, which it cannot do before the release.
		waitForSuggestions(asked, 1, () -> false);
		edt(() -> field.setText("")); // cleared before the search is back
		release.countDown();
		// Once released, the search for the cleared field must not bring the popup up.
		waitForSuggestions(asked, 1, field::isWorking);
		assertFalse(field.getPopUp().isVisible());
		// The builder was asked for the list size set just before the search, 5.
		assertEquals(Integer.valueOf(5), asked.get(0));
		edt(() -> field.showSuggestionsFor("zz", false)); // no match: observers told
		waitForSuggestions(asked, 2, field::isWorking);
		// At least one observer call came, and every call so far ran on the event thread.
		assertTrue(onEdt.contains(true) && !onEdt.contains(false));

		SBAutoSuggesterJTextArea area = onEdt(() -> new SBAutoSuggesterJTextArea(clients));
		area.setAlertIfNoMatch(true);
		area.addObserver((o, arg) -> onEdt.add(SwingUtilities.isEventDispatchThread()));
		edt(() -> {
			area.setMaxListSize(7);
			area.requestSuggestions("zz", false);
		});
		// The count grows from 2 to 4 here, and the fourth request asked for the area's size of 7.
		waitForSuggestions(asked, 4, area::isWorking);
		assertEquals(Integer.valueOf(7), asked.get(3));
		assertFalse(onEdt.contains(false));
		edt(d::dispose);
	}

	/** waits until the builder was asked n times and the search is back */
	static void waitForSuggestions(List<Integer> asked, int n, BooleanSupplier working) throws Exception {
		// Polls at most 200 times, 25 ms apart, which is about five seconds. It stops early once n
		// requests are in and working reports false, and it returns on timeout without failing.
		for (int i = 0; i < 200 && (asked.size() < n || working.getAsBoolean()); i++) {
			Thread.sleep(25);
		}
		// Two empty tasks in turn let events queued by the finished search, and the events those
		// queue in turn, run before the caller checks.
		edt(() -> { });
		edt(() -> { });
	}

	/** both notes boxes of an issue dialog scroll by the same step */
	static void assertNotesScrollBySameStep(Container d) {
		for (String notes : new String[] { "taNotes1", "taNotes2" }) {
			// Each notes text area sits in a scroll pane whose vertical unit increment must be 30.
			assertEquals(30, ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, find(d, notes))).getVerticalScrollBar().getUnitIncrement());
		}
	}

	@Test
	public void estimateIssuedThroughTheDialogIsSavedByFinalize() throws Exception {
		JDialogIssueEstimate d = onEdt(() -> new JDialogIssueEstimate(Common.mainFrame, true));
		showLater(d);
		assertNotesScrollBySameStep(d);
		String number = ((JTextField) find(d, "tfNumber")).getText();
		selectClient(d, acme);
		// editClientIcon is a private field of the dialog, so it is read by reflection through
		// field.
		JLabel pencil = field(d, "editClientIcon", JLabel.class);
		later(() -> pencil.dispatchEvent(new MouseEvent(pencil, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		type(waitForDialog("Edit Client"), "tfShippingAddress", "5 Quay St");
		click(button(waitForDialog("Edit Client"), "Save"));
		edt(() -> { });
		// labels(d) is passed as the message, so a failure shows every label text.
		assertTrue(labels(d), labels(d).contains("Ship To: 5 Quay St"));
		addTypedLine(d, "Design", "50", vat);
		addTypedLine(d, "Printing", "20", gst);
		finalizeFromPreview(d, "Preview Estimate", "Preview estimate");

		Estimate estimate = Estimate.findByNumber(Common.connection.getConnection(), number);
		assertEquals("Acme Ltd", estimate.getClientName());
		// Design is 50 + 20% VAT = 60.00 and Printing is 20 + 5% GST = 21.00, together 81.00.
		assertEquals(new BigDecimal("81.00"), estimate.getTotalAll().setScale(2));
		assertEquals(2, estimate.getEstimateProducts().size());
		assertNotNull(estimate.getValidUntil());
	}

	@Test
	public void netTermsCountFromTheIssueDateAndAnEditedClientIsShown() throws Exception {
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		Calendar day = Calendar.getInstance();
		// The issue date is set 20 days back. Net 30 counts from it, so the due date lands 10 days
		// from today.
		day.add(Calendar.DAY_OF_MONTH, -20);
		edt(() -> {
			try {
				field(d, "issueDatePicker", SBDatePicker.class).setDate(day.getTime());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			// A JComboBox only signals a selection that differs from the current item. Choosing
			// another term first makes Net 30 arrive as a change.
			field(d, "paymentTermsComboBox", JComboBox.class).setSelectedItem("Due On Receipt");
			field(d, "paymentTermsComboBox", JComboBox.class).setSelectedItem("Net 30");
		});
		day.add(Calendar.DAY_OF_MONTH, 30);
		// The dates are compared as ISO date strings, so the time of day plays no part.
		assertEquals(Common.isoDateFormat.format(day.getTime()), Common.isoDateFormat.format(field(d, "dueDatePicker", SBDatePicker.class).getDate()));

		Client buyer = new Client();
		buyer.setName("Old Buyer");
		buyer.setBillingAddress("2 Side St");
		buyer.create();
		selectClient(d, buyer);
		// This time the edit form is opened from editClientLabel rather than the icon.
		JLabel pencil = field(d, "editClientLabel", JLabel.class);
		later(() -> pencil.dispatchEvent(new MouseEvent(pencil, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		JDialog form = waitForDialog("Edit Client");
		type(form, "tfName", "New Buyer");
		type(form, "tfShippingAddress", "9 New Rd");
		click(button(form, "Save"));
		edt(() -> { });
		// After the edit, the client field shows the new name.
		assertEquals("New Buyer", ((SBACPanelTextField) find(d, "tfClient")).getText());
		assertTrue(labels(d), labels(d).contains("Ship To: 9 New Rd"));
		edt(() -> d.dispose());
	}

	@Test
	public void editedInvoiceIsANewRowAndTheOldOneIsDeleted() throws Exception {
		// Issues an invoice with one line; the dialog is then opened again on that invoice's id.
		Invoice old = issueInvoice("Old");
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true, new Invoice(old.getId())));
		showLater(d);
		addTypedLine(d, "Extra", "5", vat);
		finalizeFromPreview(d, "Preview Invoice", "Preview invoice");

		Invoice edited = Invoice.findByNumber(Common.connection.getConnection(), old.getNumber());
		// Saving an edited invoice inserts a new row with the same number and a new id. The old
		// row stays stored with deleted set to "y".
		assertNotEquals(old.getId(), edited.getId());
		assertEquals(2, edited.getInvoiceProducts().size());
		assertEquals("y", new Invoice(old.getId()).getDeleted());

		// the preview of a saved invoice finalizes without inserting it again
		long count = Invoice.countAll(Common.connection);
		// The saved invoice is loaded again by id and previewed directly. Finalizing it must leave
		// the invoice count unchanged.
		Invoice saved = new Invoice(edited.getId());
		saved.setPrintId(1);
		saved.setLayoutId(1);
		later(() -> new ReportGenerator(saved).showPreview());
		JDialog preview = waitForDialog("Preview invoice");
		click(button(preview, "Finalize"));
		assertEquals(count, Invoice.countAll(Common.connection));
	}

	@Test
	public void convertedEstimateRecordsItsConversion() throws Exception {
		JDialogIssueEstimate e = onEdt(() -> new JDialogIssueEstimate(Common.mainFrame, true));
		showLater(e);
		String number = ((JTextField) find(e, "tfNumber")).getText();
		selectClient(e, acme);
		addTypedLine(e, "Survey", "70", vat);
		finalizeFromPreview(e, "Preview Estimate", "Preview estimate");
		Estimate estimate = Estimate.findByNumber(Common.connection.getConnection(), number);

		// The invoice dialog gets a plain JDialog as its owner and is built from the stored
		// estimate.
		JDialog owner = onEdt(() -> new JDialog(Common.mainFrame));
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(owner, true, estimate));
		showLater(d);
		String invoiceNumber = ((JTextField) find(d, "tfNumber")).getText();
		finalizeFromPreview(d, "Preview Invoice", "Preview invoice");

		Invoice invoice = Invoice.findByNumber(Common.connection.getConnection(), invoiceNumber);
		// Survey is 70 + 20% VAT = 84.00, carried over into the invoice.
		assertEquals(new BigDecimal("84.00"), invoice.getTotalAll().setScale(2));
		// The conversion row for the estimate must point at the new invoice.
		assertEquals(invoice.getId(), EstimateConversion.findByEstimateId(Common.connection.getConnection(), estimate.getId()).getInvoice().getId());
	}

	@Test
	public void previewFillsForA4AndLetter() throws Exception {
		Invoice invoice = new Invoice(issueInvoice("Page").getId());
		for (int page : new int[] { PageSize.A4_ID, PageSize.LETTER_ID }) {
			invoice.setPageSize(new PageSize(page));
			// Each page size gets its own text colour, which the loop checks on the Invoice title.
			invoice.setColorText(page == PageSize.A4_ID ? "3366CC" : "CC0000");
			JasperPrint print = new ReportGenerator(invoice).generatePrint("", 1, 1, false);
			// Page width in points: 595 for A4 and 612 for Letter.
			assertEquals(page == PageSize.A4_ID ? 595 : 612, print.getPageWidth());
			String text = "";
			// Only the first page is read, with texts nested in frames included, one text per
			// line.
			for (JRPrintText t : texts(print.getPages().get(0).getElements())) {
				text += t.getFullText() + "\n";
				if ("Invoice".equals(t.getFullText())) {
					assertEquals(Color.decode("#" + invoice.getColorText()), t.getForecolor());
				}
			}
			// "$ 12.00" is the 10.00 line plus 20% VAT.
			for (String s : new String[] { invoice.getNumber(), "Acme Ltd", "1 Main St", "Documents Co", "Page line", "VAT (20%)", "$ 12.00", "Total Invoice" }) {
				assertTrue(s + " in " + text, text.contains(s));
			}
		}
	}

	@Test
	public void invoiceWithoutCompanyDetailsGivesItsPrintParameters() throws Exception {
		Invoice invoice = new Invoice();
		invoice.setNumber("N1");
		// With no company details behind it, the currency symbol parameter is present as an empty
		// string.
		assertEquals("", invoice.getJasperParams().get("currency_symbol"));
	}

	@Test
	public void pageSizeChosenInThePreviewIsStoredAndStartsTheNextInvoice() throws Exception {
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		String number = ((JTextField) find(d, "tfNumber")).getText();
		selectClient(d, acme);
		addTypedLine(d, "Letter line", "10", vat);
		clickLater(button(d, "Preview Invoice"));
		JDialog preview = waitForDialog("Preview invoice");
		// The page size combo box is found in the preview by its component name.
		JComboBox<?> pageSize = find(preview, "cbPageSize");
		edt(() -> pageSize.setSelectedItem("Letter"));
		click(button(preview, "Finalize"));
		waitClosed(d);
		// The stored invoice keeps the Letter page size chosen in the preview.
		assertEquals(PageSize.LETTER_ID, Invoice.findByNumber(Common.connection.getConnection(), number).getPageSize().getId());

		JDialogIssueInvoice next = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(next);
		selectClient(next, acme);
		addTypedLine(next, "Next line", "10", vat);
		clickLater(button(next, "Preview Invoice"));
		JDialog nextPreview = waitForDialog("Preview invoice");
		JComboBox<?> nextPageSize = find(nextPreview, "cbPageSize");
		// The next preview starts on the size stored last.
		assertEquals("Letter", nextPageSize.getSelectedItem());
		edt(() -> nextPageSize.setSelectedItem("A4")); // the other tests start on A4
		click(button(nextPreview, "Finalize"));
		waitClosed(next);
	}

	@Test
	public void totalsPerTaxLeaveOutTheNoneTax() throws Exception {
		JDialogIssueEstimate d = onEdt(() -> new JDialogIssueEstimate(Common.mainFrame, true));
		showLater(d);
		addTypedLine(d, "A", "10", vat);
		addTypedLine(d, "B", "30", vat);
		addTypedLine(d, "C", "100", gst);
		// Line D takes Common.tax, and no label may contain "None".
		addTypedLine(d, "D", "7", Common.tax);
		String labels = labels(d);
		assertTrue(labels, labels.contains("VAT (20%)<br>GST (5%)<br>"));
		// The subtotal is 10 + 30 + 100 + 7 = 147.00. VAT is 20% of 40 = 8.00 and GST is 5% of 100
		// = 5.00, so the total is 147 + 8 + 5 = 160.00.
		assertTrue(labels, labels.contains("147.00<br>8.00<br>5.00<br>"));
		assertTrue(labels, labels.contains("$ 160.00"));
		assertFalse(labels, labels.contains("None"));
		edt(() -> d.dispose());
	}

	@Test
	public void numberChecksAskBeforeADuplicateOrAHigherNumberOnAnEarlierDate() throws Exception {
		Invoice existing = issueInvoice("Dup");
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		selectClient(d, acme);
		addTypedLine(d, "Check", "1", vat);
		type(d, "tfNumber", existing.getNumber());
		clickLater(button(d, "Preview Invoice"));
		// answerMessage answers the message box with No and returns the message text that is
		// checked here.
		assertTrue(answerMessage("No").contains("already created an invoice with the same number"));

		// the invoices issued today have higher numbers than 0: issuing number 0 tomorrow asks
		type(d, "tfNumber", "0");
		// The issue date is set to tomorrow through the date picker held inside tfData.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		edt(() -> {
			try {
				((SBDatePicker) ((Container) find(d, "tfData")).getComponent(0)).setDate(tomorrow.getTime());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		clickLater(button(d, "Preview Invoice"));
		assertTrue(answerMessage("No").contains("greater invoice number issued on a prior date"));
		// Answering No leaves the issue dialog open.
		assertTrue(d.isShowing());
		edt(() -> d.dispose());
	}

	/** an invoice to Acme with one line "<name> line" 10.00 + VAT, issued through the dialog */
	Invoice issueInvoice(String name) throws Exception {
		JDialogIssueInvoice d = onEdt(() -> new JDialogIssueInvoice(Common.mainFrame, true));
		showLater(d);
		String number = ((JTextField) find(d, "tfNumber")).getText();
		selectClient(d, acme);
		addTypedLine(d, name + " line", "10", vat);
		finalizeFromPreview(d, "Preview Invoice", "Preview invoice");
		// The invoice is looked up by the number the dialog proposed, which was read before
		// finalizing.
		return Invoice.findByNumber(Common.connection.getConnection(), number);
	}

	void selectClient(Container d, Client c) throws Exception {
		SBACPanelTextField client = find(d, "tfClient");
		// Selects the client as though it were picked from the suggestions, with its name as the
		// shown text.
		edt(() -> client.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName()));
	}

	/** a line with a product typed in (new: the program asks once whether to keep it, answered Yes), quantity 1 */
	void addTypedLine(Container d, String product, String price, Tax tax) throws Exception {
		type(d, "tfProductService", product);
		type(d, "tfQTY", "1");
		type(d, "tfPrice", price);
		SBACPanelTextField taxField = find(d, "tfTax");
		// The tax is chosen by selecting a suggestion item carrying the tax, with its percentage
		// as the text.
		edt(() -> taxField.selectItem(new AutosuggesterItem(tax.getId(), "", "", tax), tax.getTaxPercentage() + ""));
		// The click is queued so the test can go on to wait for the question it may open.
		clickLater(button(d, "ADD"));
		// The question for a new product only appears when the ask_products setting is "true".
		if ("true".equals(Common.config.getValue("ask_products"))) {
			click(button(waitForDialog("Question"), "Yes"));
		}
		edt(() -> { });
	}

	void finalizeFromPreview(JDialog d, String previewButton, String previewTitle) throws Exception {
		// The preview is opened by a queued click, so this thread can wait for the preview dialog.
		clickLater(button(d, previewButton));
		JDialog preview = waitForDialog(previewTitle);
		click(button(preview, "Finalize"));
		// Finalize must close the issue dialog as well as the preview.
		waitClosed(d);
		assertFalse(d.isShowing());
	}

	static void type(Container root, String name, String text) throws Exception {
		Component c = find(root, name);
		edt(() -> {
			// A SBACPanelTextField is set through its own setText. Any other named component must
			// be a JTextField, or the cast fails.
			if (c instanceof SBACPanelTextField) {
				((SBACPanelTextField) c).setText(text);
			} else {
				((JTextField) c).setText(text);
			}
		});
	}

	/** the form's field named name */
	static <T> T field(Object form, String name, Class<T> type) {
		try {
			// getDeclaredField looks only in the form's own class, not its superclasses, so the
			// field must be declared there.
			java.lang.reflect.Field f = form.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// type.cast throws ClassCastException when the field holds another type.
			return type.cast(f.get(form));
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}
	}

	static void later(Runnable r) {
		// Queues r on the event thread and returns at once, without waiting for it to run.
		SwingUtilities.invokeLater(r);
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		// A one-slot array carries the result out of the lambda, which cannot assign a local
		// variable.
		Object[] result = new Object[1];
		edt(() -> {
			try {
				result[0] = c.call();
			} catch (Exception ex) {
				// Checked exceptions from c are wrapped, because the Runnable passed to edt cannot
				// throw them.
				throw new RuntimeException(ex);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static String labels(Container root) {
		StringBuilder sb = new StringBuilder();
		// Walks the component tree depth first, joining label texts with '|'. A JLabel's own
		// children are not searched, since the label branch comes first.
		for (Component c : root.getComponents()) {
			if (c instanceof JLabel) {
				sb.append(((JLabel) c).getText()).append('|');
			} else if (c instanceof Container) {
				sb.append(labels((Container) c));
			}
		}
		return sb.toString();
	}

	static List<JRPrintText> texts(List<JRPrintElement> elements) {
		List<JRPrintText> texts = new ArrayList<JRPrintText>();
		for (JRPrintElement e : elements) {
			if (e instanceof JRPrintText) {
				texts.add((JRPrintText) e);
			} else if (e instanceof JRPrintFrame) {
				// Frames are opened recursively, so texts at any depth are collected in element
				// order.
				texts.addAll(texts(((JRPrintFrame) e).getElements()));
			}
		}
		return texts;
	}
}
