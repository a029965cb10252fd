/*
 * Drives the program's e-mail path end to end against a GreenMail SMTP server started fresh for
 * each test on a free port. Each test makes a company and puts the SMTP settings in Common.config,
 * either through the settings dialog or directly. It then opens the e-mail form from an invoice's
 * print preview or builds it by hand, clicks Send and reads the message box's text. The messages
 * the server received are then checked for subject, sender, body and PDF attachment. The preview
 * dialog is held in a field so teardown can close it once the server has stopped.
 */
package brivomex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.beans.AliasEmail;
import brivomex.beans.Client;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.frames.JDialogConfigEmail;
import brivomex.frames.JDialogEmail;
import brivomex.jasper.ReportGenerator;
import brivomex.util.EmailValidator;

public class EmailTest extends TestSupport {

	/**
	 * Fields set by the helpers below and read by the tests; preview stays null in a test that
	 * never opens a print preview, and teardown then skips disposing it.
	 */
	GreenMail server;
	Client client;
	JDialog preview;

	@Before
	public void startServer() {
		// dynamicPort lets GreenMail choose a free port, so the port has to be read back from the
		// server wherever it is configured, as in useServer and the first test.
		server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		server.start();
		// The one account the tests log in with; any other password, as in useServer("wrong"),
		// fails authentication.
		server.setUser("shop@localhost", "shop@localhost", "s3cret");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		if (preview != null) {
			// Disposed on the event thread, where Swing components are meant to be touched.
			edt(preview::dispose);
		}
	}

	/** the e-mail settings for the local server, with the password given */
	void useServer(String password) throws Exception {
		Common.config.setValue("smtp_host", "localhost");
		Common.config.setValue("smtp_port", String.valueOf(server.getSmtp().getPort()));
		Common.config.setValue("smtp_user", "shop@localhost");
		// Stored in encrypted form, the same form the settings dialog saves; the first test checks
		// that this differs from the plain password.
		Common.config.setValue("smtp_pass", Common.getEncrypter().encrypt(password));
	}

	/** clicks Send, which ends in a message box; returns that box's text */
	static String send(final JDialogEmail email) throws Exception {
		clickLater((AbstractButton) find(email, "bSend"));
		String text = answerMessage("OK");
		// An empty task through edt lets work queued on the event thread after the box closed get
		// its turn before the caller checks the form or the server.
		edt(() -> {});
		return text;
	}

	/** an invoice for a client with an e-mail; opens its print preview and clicks the preview's E-mail, returns the e-mail form */
	JDialogEmail emailFromPreview() throws Exception {
		client = new Client();
		client.setName("Buyer");
		client.setEmail("buyer@localhost");
		client.create();
		final Invoice invoice = new Invoice();
		invoice.setNumber("7");
		invoice.setIssueDate(new Date());
		invoice.setClient(client);
		invoice.setClientName("Buyer");
		invoice.setCompanyDetails(Common.companyDetails);
		invoice.setPageSize(new PageSize(PageSize.A4_ID));
		invoice.setColor("E58B00");
		invoice.setTotalNoTax(new BigDecimal("33"));
		invoice.setTotalTax(BigDecimal.ZERO);
		invoice.setTotalAll(new BigDecimal("33"));
		invoice.setPrintId(1);
		invoice.setLayoutId(1);
		invoice.save();
		// Queued with invokeLater rather than run through edt, so the test thread stays free to
		// wait for the preview dialog that showPreview opens.
		SwingUtilities.invokeLater(() -> new ReportGenerator(invoice).showPreview());
		preview = waitForDialog("Preview invoice");
		// clickLater, because the click opens the e-mail form that the next line waits for.
		clickLater(button(preview, "E-mail"));
		return (JDialogEmail) waitForDialog("Send by Email");
	}

	@Test
	public void invoiceEmailedWithTheSavedSettingsArrivesWithItsPdf() throws Exception {
		newCompany("Email Co");
		final JDialogConfigEmail settings = new JDialogConfigEmail(Common.mainFrame, true);
		showLater(settings);
		edt(() -> {
			((JTextField) find(settings, "tfHost")).setText("localhost");
			((JTextField) find(settings, "tfPort")).setText(String.valueOf(server.getSmtp().getPort()));
			((JTextField) find(settings, "tfUser")).setText("shop@localhost");
			((JTextField) find(settings, "pfPassword")).setText("s3cret");
			((JTextField) find(settings, "tfSubject")).setText("#document type# #document number# for #client name#");
		});
		click(find(settings, "btnSave"));
		// The saved password must not be the plain text typed in.
		assertNotEquals("s3cret", Common.config.getValue("smtp_pass"));

		// the preview's E-mail exports the PDF and opens the e-mail form with it, addressed to the client
		JDialogEmail email = emailFromPreview();
		assertEquals("buyer@localhost", ((JTextField) find(email, "tfTo")).getText());
		File pdf = new File(Common.invoicesDir, "invoice_7.pdf");
		// Two addresses, one with an alias, plus an empty entry between the two semicolons that
		// the send has to skip.
		edt(() -> ((JTextField) find(email, "tfTo")).setText("Bob<bob@localhost>;;carol@localhost"));
		assertTrue(send(email).contains("successfully"));
		edt(email::dispose);

		MimeMessage[] received = server.getReceivedMessages();
		// GreenMail keeps one received message per delivered recipient, so a single send to bob
		// and carol gives two.
		assertEquals(2, received.length);
		assertEquals("Invoice 7 for Buyer", received[0].getSubject());
		// The sender shows the company name as display name in front of the configured user.
		assertEquals("Email Co <shop@localhost>", received[0].getFrom()[0].toString());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		// The body carries the invoice total, 33 formatted as $33.00.
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Total: $33.00"));
		assertEquals("invoice_7.pdf", parts.getBodyPart(1).getFileName());
		assertTrue(parts.getBodyPart(1).isMimeType("application/pdf"));
		// The attachment is byte for byte the PDF the preview exported into the invoices folder.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), parts.getBodyPart(1).getInputStream().readAllBytes());
		// Sending to "Bob<bob@localhost>" also saved Bob as an alias for that address under the
		// client.
		assertEquals("bob@localhost", AliasEmail.findByClientAndAlias(Common.connection, client.getId(), "Bob").getEmail());
	}

	@Test
	public void messageWithoutAttachmentIsSentWithTheGivenBody() throws Exception {
		newCompany("Email Plain Co");
		useServer("s3cret");
		JDialogEmail[] made = new JDialogEmail[1];
		// A one-element array carries the dialog out of the lambda, since a captured local cannot
		// be assigned.
		edt(() -> made[0] = new JDialogEmail(Common.mainFrame, -1, null, "", "bob@localhost", "Hello Bob", "Note", false));
		showLater(made[0]);
		assertTrue(send(made[0]).contains("successfully"));
		edt(made[0]::dispose);
		MimeMultipart parts = (MimeMultipart) server.getReceivedMessages()[0].getContent();
		// With no attachment the multipart holds just the body part.
		assertEquals(1, parts.getCount());
		assertEquals("Hello Bob", GreenMailUtil.getBody(parts.getBodyPart(0)));
	}

	@Test
	public void badRecipientAndWrongPasswordAreReportedAndThePasswordIsMendedFromTheForm() throws Exception {
		newCompany("Email Errors Co");
		useServer("wrong");
		final JDialogEmail email = emailFromPreview();
		edt(() -> ((JTextField) find(email, "tfTo")).setText("not an address"));
		// The malformed address is refused with its own message before the wrong password comes
		// into play.
		assertTrue(send(email).contains("recipient address"));

		edt(() -> ((JTextField) find(email, "tfTo")).setText("bob@localhost"));
		// With a valid address the send reaches the server, which rejects the wrong password.
		assertTrue(send(email).contains("username and password"));

		// the form's settings button: the password is put right there, the From field becomes the bare user
		clickLater((AbstractButton) find(email, "bConfigureEmail"));
		final JDialog settings = waitForDialog("E-mail settings");
		edt(() -> ((JTextField) find(settings, "pfPassword")).setText("s3cret"));
		click(find(settings, "btnSave"));
		// Lets the form pick up the saved settings before its From field is read.
		edt(() -> {});
		assertEquals("shop@localhost", ((JTextField) find(email, "tfFrom")).getText());
		assertTrue(send(email).contains("successfully"));
		edt(email::dispose);
		MimeMessage received = server.getReceivedMessages()[0];
		assertEquals("shop@localhost", received.getFrom()[0].toString());
		// Body plus the invoice PDF.
		assertEquals(2, ((MimeMultipart) received.getContent()).getCount());
	}

	@Test
	public void recipientListRules() {
		// the form's sends reach the other branches (blank entry, alias, bare address, bad address)
		assertFalse(EmailValidator.areValidAddresses("Bob<bob@example.com"));
		// A list whose entries are all blank is not valid.
		assertFalse(EmailValidator.areValidAddresses(" ; "));
	}
}
