/*
 * Drives the company dialogs in tests built on the TestSupport helpers. Each dialog is shown with
 * showLater, its fields are filled inside a Runnable given to edt, and bSave is clicked. Once
 * waitClosed returns, the stored rows are read back through Common.connection.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Test;

import brivomex.Common;
import brivomex.Company;
import brivomex.TestSupport;
import brivomex.beans.CompanyDetails;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class StartTest extends TestSupport {

	@Test
	public void firstRunCreatesTheCompanyWithATrialAndOpensIt() throws Exception {
		openDefault();
		final JDialogCreateCompany dialog = new JDialogCreateCompany(Common.mainFrame, true, Common.connection, null);
		dialog.enableBackMode();
		showLater(dialog);
		edt(new Runnable() {
			public void run() {
				((JTextField) find(dialog, "tfCompanyName")).setText("First Run Co");
				((SBACPanelTextField) find(dialog, "tfCity")).setText("Springfield");
				((JTextField) find(dialog, "tfState")).setText("Illinois");
			}
		});
		clickLater(find(dialog, "bSave"));
		waitClosed(dialog);

		Company company = dialog.getCreatedCompany();
		// The database file sits under companiesDir in a folder named after the company, showing
		// that saving created the company's files.
		assertTrue(new File(Common.companiesDir + "First Run Co/dbfile/brivomex.db").exists());
		Common.openCompany(company);
		assertEquals("Sleek Bill 2013 1.4.3 - First Run Co", Common.mainFrame.getTitle());
		CompanyDetails details = CompanyDetails.findLatest(Common.connection.getConnection());
		assertEquals("Springfield", details.getCity());
		assertEquals("Illinois", details.getState().getState());
		assertEquals("United States dollar", details.getCurrency().getCurrencyName());
		// A freshly created company is expected to report license status 1.
		assertEquals(1, Common.getLicenseStatus(Common.connection, "First Run Co"));
	}

	@Test
	public void trialNoticeLetsContinueOnlyWithinTheTrialRules() throws Exception {
		Company company = newCompany("Trial Co");
		JDialogTrial fresh = new JDialogTrial(Common.mainFrame, true, company, Common.connection,
				Common.getLicenseStatus(Common.connection, "Trial Co"), Common.getInvoiceCounter(Common.connection));
		assertTrue(find(fresh, "bContinue").isVisible());
		assertFalse(find(fresh, "bExit").isVisible());

		// Arguments follow the same order as above: 31 fills the license status slot and
		// FREE_DOCUMENT_LIMIT the invoice counter, and with these values only Exit may be offered.
		JDialogTrial past = new JDialogTrial(Common.mainFrame, true, company, Common.connection, 31, JDialogTrial.FREE_DOCUMENT_LIMIT);
		assertFalse(find(past, "bContinue").isVisible());
		assertTrue(find(past, "bExit").isVisible());
	}

	@Test
	public void editedCompanyDetailsAreSaved() throws Exception {
		newCompany("Details Co");
		final JDialogCreateCompany dialog = new JDialogCreateCompany(Common.mainFrame, true, Common.connection, Common.companyDetails);
		showLater(dialog);
		edt(new Runnable() {
			public void run() {
				((JTextField) find(dialog, "tfCompanyPhone")).setText("555-0100");
				((SBACPanelTextField) find(dialog, "tfCurrency")).setText("Euro"); // a name without its symbol
			}
		});
		clickLater(find(dialog, "bSave"));
		waitClosed(dialog);
		CompanyDetails saved = CompanyDetails.findLatest(Common.connection.getConnection());
		assertEquals("555-0100", saved.getTelephone());
		// City was not edited, so the saved row must keep the value newCompany stored.
		assertEquals("Springfield", saved.getCity());
		// Only a name was typed, yet it must still resolve to the Euro currency.
		assertEquals("Euro", saved.getCurrency().getCurrencyName());
	}
}
