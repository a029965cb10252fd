/*
 * Shows a modal Swing form that composes a document email, sends it over SMTP and, after a
 * successful send, stores the alias and address pairs it saw for the client. A constructor fills
 * the form from its arguments and configuration, and the invoice and estimate variants then
 * overwrite the subject and body from configured templates. The Send button calls sendEmail, which
 * builds a session from the smtp_* settings, has createMessage turn the widget text into a MIME
 * message with an optional PDF part, sends it and maps failures to error dialogs. createMessage
 * fills the aliasEmails map that onSendAction then saves, so that state is shared and the two must
 * run in that order.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Config;
import brivomex.beans.AliasEmail;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.frames.autosuggesterdata.SBACAliasEmail;
import brivomex.util.SBSwingUtils;

/**
 * Holds both the form widgets and plain copies of the constructor arguments; createMessage reads
 * only the widgets at send time, so anything the user edits after the dialog opens takes
 * precedence over the arguments.
 */
public class JDialogEmail extends JDialog {

    /**
     * HTML tooltip texts for the small help buttons beside the form rows; the constructor assigns
     * them and the show*Help handlers pop them up on a click.
     */
    static final String aliasTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">The email address you entered during email sending configuration will be automatically inserted. The Alias field will use the name of the active company. The value in the Alias field can be edited on each email you send.</div></hmtl>";
    static final String recipientTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Recipient's email address.</div></hmtl>";
    static final String ccTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">The email addresses inserted in this field will be visible to all the recipients of this message.</div></hmtl>";
    static final String bccTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">The email addresses inserted in this field will NOT be visible to all the recipients of this message.</div></hmtl>";
    static final String subjectTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Subject matter.</div></hmtl>";
    static final String messageTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Your content </div></hmtl>";
    static final String attachmentTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Here you can send by email the documents you issued. </div></hmtl>";
    /**
     * File sent as the PDF part of the message; null means the message carries only the text part
     * and the attachment label is hidden.
     */
    File attachment;
    /**
     * Alias to address pairs that createMessage collects from entries written as Name<address>; a
     * repeated alias keeps the last address seen. onSendAction saves them only after sendEmail
     * reports success, and nothing in this class clears the map between sends.
     */
    HashMap<String, String> aliasEmails = new HashMap<>();
    /**
     * Recipient entries without the Name<address> form that were used as plain addresses; each
     * createMessage call appends to this list.
     */
    ArrayList<String> unparsedAddresses = new ArrayList<>();
    String pendingFrom = "";
    String pendingTo = "";
    String pendingBody = "";
    String pendingSubject = "";
    String pendingAttachmentName = "";
    String pendingDocType = "";
    String pendingNumber = "";
    /**
     * Owner key for the alias records saved in onSendAction; the constructor replaces the -1
     * default with its argument.
     */
    int clientId = -1;
    boolean sendingFlag = false;
    /**
     * One suggestion source shared by the To, CC and BCC auto-suggest fields; as a field
     * initializer it exists before the constructor body calls initComponents, which passes it to
     * all three fields.
     */
    SBACAliasEmail aliasSuggestions = new SBACAliasEmail();
    boolean initialized = false;
    /**
     * Copy of the constructor's receipt argument; createMessage decides on the receipt headers
     * from the checkbox state, not from this field.
     */
    boolean receiptRequested = false;
    /**
     * Copies of the constructor arguments; fromAddress holds the sender after the empty-string
     * fallback to smtp_user has been applied.
     */
    String fromAddress = "";
    String toAddress = "";
    String subjectText = "";
    String bodyText = "";
    /**
     * The matching overloaded constructor sets at most one of these; fillTemplates reads the
     * invoice whenever it is non-null and the estimate otherwise.
     */
    Invoice invoice = null;
    Estimate estimate = null;

    public JDialogEmail(java.awt.Window parent, int clientId, File attach, String from, String to, String body, String subject, boolean confirmare) {

        // APPLICATION_MODAL blocks input to every other window of the application while this
        // dialog is visible.
        super(parent, JDialog.ModalityType.APPLICATION_MODAL);
        this.clientId = clientId;
        initialized = true;
        initComponents();
        setPreferredSize(new Dimension(600, 500));
        attachment = attach;
        // With a file, the label shows its name and the PDF icon, and the panel is revalidated for
        // the longer text; without one the label is hidden and its grid row stays empty.
        if (attach != null) {
            attachmentLabel.setText("Attachment: " + attach.getName());
            attachmentLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_pdf.png"));
            contentPanel.revalidate();
        }
        else {
            attachmentLabel.setVisible(false);
        }
        // Only the exact empty string triggers the configured sender; the substituted value is
        // also the one fromAddress keeps further down.
        if ("".equals(from)) {
            from = brivomex.Common.config.getValue("smtp_user");
        }

        subjectField.setText(subject);
        // The trailing semicolon after the closing bracket does not reach the message, because
        // createMessage takes only the text before the first < and the text between < and >.
        fromField.setText(brivomex.Common.selectedCompany.getName() + "<" + from + ">;");
        toField.setText(to);

        // Each help button gets the same question-mark icon, its own HTML tooltip and a hand
        // cursor; initComponents created these buttons hidden, and nothing here changes their
        // visibility.
        fromHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        fromHelpButton.setToolTipText(aliasTooltip);
        fromHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        toHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        toHelpButton.setToolTipText(recipientTooltip);
        toHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        ccHelpButton.setToolTipText(ccTooltip);
        ccHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        bccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        bccHelpButton.setToolTipText(bccTooltip);
        bccHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        subjectHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        subjectHelpButton.setToolTipText(subjectTooltip);
        subjectHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        messageHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        messageHelpButton.setToolTipText(messageTooltip);
        messageHelpButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        receiptRequested = confirmare;
        fromAddress = from;
        toAddress = to;
        subjectText = subject;
        bodyText = body;
        // The message area starts with the raw body argument; the invoice and estimate
        // constructors replace it afterwards through fillTemplates.
        messageArea.setText(body);

        // pack sizes the dialog from the 600x500 preferred size set above, and the centring on the
        // parent has to follow pack so that it uses the final size.
        pack();
        setLocationRelativeTo(parent);

        SBSwingUtils.configureDialog(this);
        SBSwingUtils.configureComponent(toField);
        SBSwingUtils.configureComponent(ccField);
        SBSwingUtils.configureComponent(bccField);
    }

    /**
     * Invoice variant: runs the base constructor, stores the invoice and then fills subject and
     * message from the configured templates. The field must be set before fillTemplates, which
     * reads this.invoice to choose where every value comes from.
     */
    public JDialogEmail(java.awt.Window parent, int clientId, File attach, String from, String to, String body, String subject, boolean confirmare, Invoice invoice) {
        this(parent, clientId, attach, from, to, body, subject, confirmare);
        this.invoice = invoice;
        fillTemplates();
    }

    /**
     * Estimate variant of the same sequence; invoice stays null, so fillTemplates takes every
     * value from the estimate and uses its valid-until date as the due date.
     */
    public JDialogEmail(java.awt.Window parent, int clientId, File attach, String from, String to, String body, String subject, boolean confirmare, Estimate estimate) {
        this(parent, clientId, attach, from, to, body, subject, confirmare);
        this.estimate = estimate;
        fillTemplates();
    }

    /**
     * Returns true only after Transport.send completes and the success dialog has been shown; each
     * handled failure shows an error dialog and returns false. Only the To text is validated up
     * front, while CC and BCC entries are checked when createMessage parses them. The stored
     * smtp_pass value goes through the application's encrypter to produce the password handed to
     * the authenticator.
     */
    public boolean sendEmail() {
        try {

            // A rejected To list stops here, before any configuration is read or any connection is
            // attempted.
            if (!brivomex.util.EmailValidator.areValidAddresses(toField.getText())) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please check the recipient address details!", "Error");
                return false;
            } 
            else {
                Properties props = new Properties();
                Config config = brivomex.Common.config;
                // TLS is chosen only when smtp_tls holds exactly the text true; any other value,
                // including a missing one, selects the plain branch.
                boolean isTls = "true".equals(config.getValue("smtp_tls"));
                String user = config.getValue("smtp_user");
                String pass = brivomex.Common.getEncrypter().decrypt(config.getValue("smtp_pass"));
                // Both limits are in milliseconds and cover connecting and each socket read, so an
                // unreachable or silent server fails after about five seconds instead of the send
                // waiting without limit.
                props.put("mail.smtp.connectiontimeout", "5000"); //5sec
                props.put("mail.smtp.timeout", "5000");           //5sec
                props.put("mail.smtp.port", config.getValue("smtp_port"));
                props.put("mail.smtp.host", config.getValue("smtp_host"));
                // With this set to false, a multipart that lacks its closing boundary is treated
                // as an error rather than accepted.
                props.put("mail.mime.multipart.ignoremissingendboundary", "false");
                // Plain branch: authentication is requested only when a smtp_user value exists;
                // with none, the session below is created without an authenticator.
                if (!isTls) {
                    props.put("mail.smtp.host", config.getValue("smtp_host"));
                    props.put("mail.smtp.port", config.getValue("smtp_port"));
                    if (user != null) {
                        props.put("mail.smtp.auth", "true");
                    }
                } 
                else {
                    // TLS branch always asks for authentication and routes the configured port
                    // through an SSL socket factory with fallback switched off, so a failed SSL
                    // connection is not retried over a plain socket.
                    props.put("mail.transport.protocol", "smtps");
                    props.put("mail.smtp.ssl", "true");
                    props.put("mail.smtp.starttls.enable", "true");
                    props.put("mail.smtp.auth", "true");
                    props.put("mail.smtps.socketFactory.port", config.getValue("smtp_port"));
                    props.put("mail.smtps.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtps.socketFactory.fallback", "false");
                }

                Session session = null;
                // The authenticator is attached in exactly the cases where the properties above
                // request authentication: every TLS setup, and every plain setup that has a user.
                if (!isTls && user == null) {
                    session = Session.getInstance(props, null);
                } else {
                    session = Session.getInstance(props, new MailAuthenticator(user, pass));
                }
                // saveChanges updates the message headers before the send; the wait cursor is set
                // only after the message has been built, just before the network call.
                MimeMessage message = createMessage(session);
                message.saveChanges();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Transport.send(message);
                brivomex.Messages.showSuccessMessage(this, "You have successfully sent your document by email!", "Success");
                return true;
            }
        } catch (IOException ex) {
            // IOException here comes from createMessage reading the attachment file; it is printed
            // and rethrown unchecked rather than shown to the user, and the finally block still
            // resets the cursor.
            ex.printStackTrace();
            throw new RuntimeException(ex);

        } catch (MessagingException ex) {
            ex.printStackTrace();
            // Failures are sorted by searching the exception's toString text, which begins with
            // the exception class name followed by its message; that is why the
            // AuthenticationFailedException check can match the class name. The checks run in
            // order and the first match wins, e.g. a text holding both Unknown SMTP host: and
            // port: gets the server-address message. Any unmatched text gets the generic
            // configuration message.
            String errorText = ex.toString();
            System.out.println(errorText);
            if (errorText.contains("Unknown SMTP host:")) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please check the internet connection or the server address!", "Error");
                return false;
            }
            if (errorText.contains("port out of range")) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please check the port configuration!", "Error");
                return false;
            }
            // Connection refusals and any text mentioning port: share the port-configuration
            // message with the range check above.
            if (errorText.contains("Could not connect to SMTP host") || errorText.contains("port:")) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please check the port configuration!", "Error");
                return false;
            }
            if (errorText.contains("javax.mail.AuthenticationFailedException")) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please check the username and password!", "Error");
                return false;
            }
            // Raised by the send step when the finished message has no recipient in To, CC or BCC.
            if (errorText.contains("No recipient addresses")) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please provide at least one recipient address!", "Error");
                return false;
            }
            if (errorText.contains("Read timed out")) {
                brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please try again!", "Error");
                return false;
            }
            brivomex.Messages.showErrorMessage(this, "The message could not be sent! Please check the configuration details!", "Error");
            return false;

        } finally {
            // Setting the cursor to null makes the dialog show its parent's cursor again, whether
            // the send succeeded, failed or threw.
            setCursor(null);

        }
    }

    /**
     * Builds the message from the current widget text, not from the constructor copies: optional
     * receipt headers, To, CC and BCC recipients, the sender, the subject, then a multipart body
     * with the text first and the PDF second. Each recipient entry is either Name<address> or a
     * bare address; parsed pairs go into aliasEmails and bare entries into unparsedAddresses. A
     * bare entry that InternetAddress rejects throws AddressException to the caller.
     */
    public MimeMessage createMessage(Session session) throws IOException, MessagingException {
        MimeMessage mesg = new MimeMessage(session);

        if (receiptCheckBox.isSelected()) {
            String fromText = fromField.getText();
            String email = "";
            try {
                email = fromText.substring(fromText.indexOf('<') + 1, fromText.indexOf('>'));
            } catch (Exception ex) {
                email = fromText;
            }
            mesg.addHeader("Disposition-Notification-To", email);
            mesg.addHeader("Return-Receipt-To", email);
        }

        if (toField.getText() != null && !toField.getText().isEmpty()) {

            // The address array is sized to the number of split entries and indexed by entry
            // position, so slot i always belongs to entry i.
            String[] ToAdr = splitAddresses(toField.getText());
            InternetAddress[] toAddresses = new InternetAddress[ToAdr.length];
            for (int i = 0; i < ToAdr.length; i++) {
                String address = ToAdr[i];
                if (address == null || address.trim().isEmpty()) {
                    continue;
                }
                try {
                    String alias = address.substring(0, address.indexOf('<'));
                    String email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));
                    toAddresses[i] = new InternetAddress(email, alias);
                    aliasEmails.put(alias, email);
                } catch (Exception ex) {
                    // The untrimmed entry becomes the address; a string the InternetAddress parser
                    // rejects throws AddressException out of this catch block, and sendEmail's
                    // MessagingException handler reports it.
                    String email = address;
                    if (email == null || email.isEmpty()) {
                        continue;
                    }
                    unparsedAddresses.add(email);
                    toAddresses[i] = new InternetAddress(email);
                }

            }
            // Recipients of this kind are added only when the split produced at least one entry.
            if (toAddresses != null && toAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.TO, toAddresses);
            }
        }

        if (ccField.getText() != null && !ccField.getText().isEmpty()) {
            // CC and BCC repeat the To parsing step for step, including the writes to aliasEmails,
            // so an alias typed in any of the three fields is saved after a successful send.
            String[] CCAdr = splitAddresses(ccField.getText());
            InternetAddress[] CCAddresses = new InternetAddress[CCAdr.length];
            for (int i = 0; i < CCAdr.length; i++) {
                String address = CCAdr[i];
                if (address == null || address.trim().isEmpty()) {
                    continue;
                }
                try {
                    String alias = address.substring(0, address.indexOf('<'));
                    String email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));
                    CCAddresses[i] = new InternetAddress(email, alias);
                    aliasEmails.put(alias, email);
                } catch (Exception ex) {
                    String email = address;
                    if (email == null || email.isEmpty()) {
                        continue;
                    }
                    unparsedAddresses.add(email);
                    CCAddresses[i] = new InternetAddress(email);
                }

            }
            if (CCAddresses != null && CCAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.CC, CCAddresses);
            }
        }

        if (bccField.getText() != null && !bccField.getText().isEmpty()) {
            // BCC addresses receive the message through the SMTP envelope, but the SMTP transport
            // leaves the Bcc header out of the data it writes, so other recipients do not see
            // them.
            String[] BCCAdr = splitAddresses(bccField.getText());
            InternetAddress[] BCCAddresses = new InternetAddress[BCCAdr.length];
            for (int i = 0; i < BCCAdr.length; i++) {
                String address = BCCAdr[i];
                if (address == null || address.trim().isEmpty()) {
                    continue;
                }
                try {
                    String alias = address.substring(0, address.indexOf('<'));
                    String email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));
                    BCCAddresses[i] = new InternetAddress(email, alias);
                    aliasEmails.put(alias, email);
                } catch (Exception ex) {
                    String email = address;
                    if (email == null || email.isEmpty()) {
                        continue;
                    }
                    unparsedAddresses.add(email);
                    BCCAddresses[i] = new InternetAddress(email);
                }

            }
            if (BCCAddresses != null && BCCAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.BCC, BCCAddresses);
            }
        }
        // The sender is split like a recipient, so the constructor's CompanyName<address>; gives a
        // named sender; a From text without brackets, such as the bare address set by
        // onConfigureEmail, is used as it stands, and an empty one leaves the sender unset.
        String fromText = fromField.getText();
        try {
            String alias = fromText.substring(0, fromText.indexOf('<'));
            String email = fromText.substring(fromText.indexOf('<') + 1, fromText.indexOf('>'));
            mesg.setFrom(new InternetAddress(email, alias));
        } catch (Exception ex) {
            String email = fromText;
            if (email != null && !email.isEmpty()) {
                mesg.setFrom(new InternetAddress(email));
            }
        }

        mesg.setSubject(subjectField.getText());

        // The text part is always the first part; the PDF part object is created in every case but
        // added only when there is an attachment.
        Multipart mp = new MimeMultipart();

        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(messageArea.getText());

        MimeBodyPart pdfPart = new MimeBodyPart();
        if (attachment != null) {
            // The data source copies the whole file into memory while the stream is open, so
            // closing the stream at the end of this try does not affect the later send. The part
            // is labelled application/pdf whatever the file holds, and the file name the recipient
            // sees comes from setFileName, not from the data source name.
            try (FileInputStream in = new FileInputStream(attachment)) {
                pdfPart.setDataHandler(new DataHandler(new InputStreamDataSource("name", "application/pdf", in)));
            }
            pdfPart.setFileName(attachment.getName());
        }

        mp.addBodyPart(textPart);
        if (attachment != null) {
            mp.addBodyPart(pdfPart);
        }
        mesg.setContent(mp);

        return mesg;
    }

    public String[] splitAddresses(String line) {
        String[] adrese;
        int index = line.lastIndexOf(";");
        if (index > 0) {
            if (line.substring(index + 1).trim().isEmpty()) {
                adrese = line.substring(0, index).split(";");
            } else {
                adrese = line.split(";");
            }
        } else {
            adrese = new String[]{line};
        }
        ArrayList<String> filled = new ArrayList<String>();
        for (String adresa : adrese) {
            if (!adresa.trim().isEmpty()) {
                filled.add(adresa);
            }
        }
        return filled.toArray(new String[0]);
    }

    /**
     * Requires invoice or estimate to be set and the message and subject settings to be present,
     * because replace is called on them directly. Every #...# placeholder is replaced literally
     * wherever it occurs in both templates, and the results overwrite the subject and body that
     * the constructor set.
     */
    private void fillTemplates() {
        // Each value below comes from the invoice when one is set and from the estimate otherwise.
        String docType = invoice == null ? capitalize(estimate.getDocumentTypeName()) : capitalize(invoice.getDocumentTypeName());
        String docNr = invoice == null ? estimate.getNumber() : invoice.getNumber();
        // The total is rounded half-up to two decimals and prefixed with the currency symbol, e.g.
        // 123.456 with symbol $ becomes $123.46.
        String docTotal = invoice == null ? estimate.getCompanyDetails().getCurrency().getSymbol() + estimate.getTotalAll().setScale(2, RoundingMode.HALF_UP).toString() : invoice.getCompanyDetails().getCurrency().getSymbol() + invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP).toString();
        String issueDate = invoice == null ? brivomex.Common.usDateFormat.format(estimate.getIssueDate()) : brivomex.Common.usDateFormat.format(invoice.getIssueDate());
        // For an estimate the valid-until date fills the due-date placeholder; an invoice without
        // a due date yields an empty string instead of a formatted date.
        String dueDate = invoice == null ? brivomex.Common.usDateFormat.format(estimate.getValidUntil()) : invoice.getDueDate() == null ? "" : brivomex.Common.usDateFormat.format(invoice.getDueDate());
        String clientName = invoice == null ? estimate.getClient().getName() : invoice.getClient().getName();
        // Objects.toString turns a null contact into an empty string, so the replace calls below
        // never receive a null replacement, which would throw.
        String clientContact = java.util.Objects.toString(invoice == null ? estimate.getClient().getContact() : invoice.getClient().getContact(), "");
        // The payment link is built only for an invoice marked for online payment, from its pay
        // email, currency symbol, total and a description made of the capitalized document type, a
        // space and the number; estimates and all other invoices get an empty string.
        String paypal = invoice == null ? "" : invoice.isPayOnline() ? brivomex.util.PayPalUtilities.createPaymentLink(invoice.getPayEmail(), invoice.getCompanyDetails().getCurrency().getCurrencySymbol(), invoice.getTotalAll(), capitalize(invoice.getDocumentTypeName()) + " " + invoice.getNumber()) : "";
        Config config = brivomex.Common.config;
        String messageTemplate = config.getValue("message");
        String subjectTemplate = config.getValue("subject");
        messageTemplate = messageTemplate.replace("#document type#", docType);
        messageTemplate = messageTemplate.replace("#document number#", docNr);
        messageTemplate = messageTemplate.replace("#document total#", docTotal);
        messageTemplate = messageTemplate.replace("#issue date#", issueDate);
        messageTemplate = messageTemplate.replace("#due date#", dueDate);
        messageTemplate = messageTemplate.replace("#client name#", clientName);
        messageTemplate = messageTemplate.replace("#client contact#", clientContact);
        messageTemplate = messageTemplate.replace("#PayPal payment link#", paypal);
        subjectTemplate = subjectTemplate.replace("#document type#", docType);
        subjectTemplate = subjectTemplate.replace("#document number#", docNr);
        subjectTemplate = subjectTemplate.replace("#document total#", docTotal);
        subjectTemplate = subjectTemplate.replace("#issue date#", issueDate);
        subjectTemplate = subjectTemplate.replace("#due date#", dueDate);
        subjectTemplate = subjectTemplate.replace("#client name#", clientName);
        subjectTemplate = subjectTemplate.replace("#client contact#", clientContact);
        subjectTemplate = subjectTemplate.replace("#PayPal payment link#", paypal);
        subjectField.setText(subjectTemplate);
        messageArea.setText(messageTemplate);
    }

    /**
     * Uppercases only the first character and leaves the rest as it is, e.g. invoice becomes
     * Invoice; the input needs at least one character, because substring(0, 1) throws on an empty
     * string.
     */
    String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    /**
     * Read-only in-memory DataSource: the constructor drains the stream in 256-byte chunks until
     * read returns -1, so the caller may close the stream right afterwards. Each getInputStream
     * call returns a new stream over a copy of the bytes, so the mail code can read the content as
     * many times as it needs.
     */
    private class InputStreamDataSource implements DataSource {

        private String name;
        private String contentType;
        private ByteArrayOutputStream data;

        InputStreamDataSource(String name, String contentType, InputStream inputStream) throws IOException {
            this.name = name;
            this.contentType = contentType;
            data = new ByteArrayOutputStream();
            byte[] buff = new byte[256];
            int read;
            while ((read = inputStream.read(buff)) != -1) {
                data.write(buff, 0, read);
            }
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(data.toByteArray());
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // Writing is refused because the content is fixed once the constructor has read it.
            throw new IOException("Cannot write to this read-only resource");
        }
    }

    /**
     * Gives JavaMail the stored user and password whenever the session asks for authentication;
     * both values are fixed at construction and returned unchanged on every request.
     */
    public class MailAuthenticator extends Authenticator {

        String username;
        String password;

        public MailAuthenticator(String user, String pass) {
            username = user;
            password = pass;
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }

    /**
     * Creates every widget before configuring any of them, then lays the form out as a grid: row 0
     * holds the attachment label across three columns, rows 1 to 6 hold From, To, CC, BCC, Subject
     * and Message with labels in column 0, help buttons in column 1 and inputs in column 2, and
     * row 7 holds the receipt checkbox. It has to run before the constructor touches any widget.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        sendButton = new JButton();
        configureButton = new JButton();
        exitButton = new JButton();
        formPanel = new JPanel();
        fromLabel = new JLabel();
        messageLabel = new JLabel();
        ccLabel = new JLabel();
        // The three recipient fields are auto-suggest text fields built on the shared
        // aliasSuggestions source; they are held in JTextField fields, and the rest of the class
        // works with them through that type.
        ccField = new brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextField(aliasSuggestions, false, false);
        bccLabel = new JLabel();
        toField = new brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextField(aliasSuggestions, false, false);
        attachmentLabel = new JLabel();
        subjectLabel = new JLabel();
        receiptCheckBox = new JCheckBox();
        fromHelpButton = new JButton();
        fromField = new JTextField();
        subjectField = new JTextField();
        toHelpButton = new JButton();
        toLabel = new JLabel();
        ccHelpButton = new JButton();
        bccField = new brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextField(aliasSuggestions, false, false);
        messageScrollPane = new JScrollPane();
        messageArea = new JTextArea();
        bccHelpButton = new JButton();
        subjectHelpButton = new JButton();
        messageHelpButton = new JButton();
        
        // Closing the window disposes the dialog, which is also all the Exit button does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Send by Email");
        setMinimumSize(new Dimension(600, 500));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent evt) {
                onWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        contentPanel.setMinimumSize(new Dimension(380, 262));
        contentPanel.setPreferredSize(new Dimension(410, 362));
        contentPanel.setLayout(new GridBagLayout());
        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(203, 209, 213)));
        buttonPanel.setMinimumSize(new Dimension(273, 36));
        buttonPanel.setPreferredSize(new Dimension(165, 36));
        buttonPanel.setLayout(new GridBagLayout());
        sendButton.setText("Send");
        sendButton.setName("bSend");
        sendButton.setIcon(new ImageIcon("./images/buttons/email.png"));
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSendAction(evt);
            }
        });
        // Each child gets a fresh constraints object so that settings from one placement do not
        // carry over to the next. The three buttons share one row; only the Send column has
        // weightx, so it takes all the extra width, and its EAST anchor keeps Send beside the
        // other buttons, which pushes the group to the right.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(sendButton, gridBagConstraints);
        configureButton.setIcon(new ImageIcon("./images/buttons/nav_ico_tools.png"));
        configureButton.setText("Configure email");
        configureButton.setName("bConfigureEmail");
        configureButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onConfigureEmail(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(configureButton, gridBagConstraints);
        exitButton.setIcon(new ImageIcon("./images/buttons/Exit.png"));
        exitButton.setText("Exit");
        exitButton.setName("bExit");
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onExitAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(exitButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        // The button bar stretches to the full width of contentPanel but keeps its own height,
        // since it has no vertical weight.
        contentPanel.add(buttonPanel, gridBagConstraints);
        formPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());
        fromLabel.setText("From");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(fromLabel, gridBagConstraints);
        messageLabel.setText("Message");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(messageLabel, gridBagConstraints);
        ccLabel.setText("CC");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(ccLabel, gridBagConstraints);
        ccField.setMinimumSize(new Dimension(400, 20));
        ccField.setName("tfCC");
        ccField.setPreferredSize(new Dimension(400, 20));
        ccField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCcAction(evt);
            }
        });
        ccField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onCcFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onCcFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(ccField, gridBagConstraints);
        bccLabel.setText("BCC");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(bccLabel, gridBagConstraints);
        toField.setMinimumSize(new Dimension(400, 20));
        toField.setName("tfTo");
        toField.setPreferredSize(new Dimension(400, 20));
        toField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onToAction(evt);
            }
        });
        toField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onToFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onToFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(toField, gridBagConstraints);
        attachmentLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_pdf.png"));
        attachmentLabel.setText("Attachment");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 15, 18, 7);
        formPanel.add(attachmentLabel, gridBagConstraints);
        subjectLabel.setText("Subject");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(subjectLabel, gridBagConstraints);
        // The checkbox starts checked, so createMessage adds the receipt headers unless the user
        // clears it.
        receiptCheckBox.setSelected(true);
        receiptCheckBox.setText("I want to receive confirmation of receipt");
        receiptCheckBox.setName("cbConfirmation");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        formPanel.add(receiptCheckBox, gridBagConstraints);
        // Help buttons are borderless, transparent, never take focus and start hidden; a click on
        // one goes to the matching handler, which pops up its tooltip.
        fromHelpButton.setBorder(null);
        fromHelpButton.setFocusable(false);
        fromHelpButton.setOpaque(false);
        fromHelpButton.setRequestFocusEnabled(false);
        fromHelpButton.setVisible(false);
        fromHelpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showFromHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(fromHelpButton, gridBagConstraints);
        fromField.setMinimumSize(new Dimension(400, 20));
        fromField.setName("tfFrom");
        fromField.setPreferredSize(new Dimension(400, 20));
        fromField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onFromFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onFromFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(fromField, gridBagConstraints);
        subjectField.setMinimumSize(new Dimension(400, 20));
        subjectField.setName("tfSubject");
        subjectField.setPreferredSize(new Dimension(400, 20));
        subjectField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onSubjectFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onSubjectFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(subjectField, gridBagConstraints);
        toHelpButton.setBorder(null);
        toHelpButton.setFocusable(false);
        toHelpButton.setOpaque(false);
        toHelpButton.setRequestFocusEnabled(false);
        toHelpButton.setVisible(false);
        toHelpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showToHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(toHelpButton, gridBagConstraints);
        toLabel.setText("To");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(toLabel, gridBagConstraints);
        ccHelpButton.setBorder(null);
        ccHelpButton.setFocusable(false);
        ccHelpButton.setOpaque(false);
        ccHelpButton.setRequestFocusEnabled(false);
        ccHelpButton.setVisible(false);
        ccHelpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onCcHelpClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(ccHelpButton, gridBagConstraints);
        bccField.setMinimumSize(new Dimension(400, 20));
        bccField.setName("tfBCC");
        bccField.setPreferredSize(new Dimension(400, 20));
        bccField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onBccFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onBccFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(bccField, gridBagConstraints);
        messageScrollPane.setBorder(null);
        messageScrollPane.setMinimumSize(new Dimension(400, 150));
        messageScrollPane.setPreferredSize(new Dimension(400, 150));
        // Word wrapping keeps long lines inside the fixed-width scroll pane; the scroll pane is
        // the only cell in the form with a vertical weight, so it absorbs all extra height when
        // the dialog grows.
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setName("tfMessage");
        messageArea.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onMessageFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onMessageFocusLost(evt);
            }
        });
        messageScrollPane.setViewportView(messageArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(messageScrollPane, gridBagConstraints);
        bccHelpButton.setBorder(null);
        bccHelpButton.setFocusable(false);
        bccHelpButton.setOpaque(false);
        bccHelpButton.setRequestFocusEnabled(false);
        bccHelpButton.setVisible(false);
        bccHelpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onBccHelpClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(bccHelpButton, gridBagConstraints);
        subjectHelpButton.setBorder(null);
        subjectHelpButton.setFocusable(false);
        subjectHelpButton.setOpaque(false);
        subjectHelpButton.setRequestFocusEnabled(false);
        subjectHelpButton.setVisible(false);
        subjectHelpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showSubjectHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(subjectHelpButton, gridBagConstraints);
        messageHelpButton.setBorder(null);
        messageHelpButton.setFocusable(false);
        messageHelpButton.setOpaque(false);
        messageHelpButton.setRequestFocusEnabled(false);
        messageHelpButton.setVisible(false);
        messageHelpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showMessageHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(messageHelpButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(formPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(contentPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);
        pack();
    }

    /**
     * After a successful send, stores each collected alias for clientId unless a record with that
     * client and alias already exists; an existing alias keeps its old address even when the
     * message used a new one. If storing one alias fails, the error is printed and the loop goes
     * on to the next alias. A failed send stores nothing, and the dialog stays open in both cases.
     */
    private void onSendAction(ActionEvent evt) {

         if (sendEmail()) {
            Iterator<String> iter = aliasEmails.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // The lookup runs against the shared application connection before each
                    // insert, so sending to the same alias twice leaves a single record for that
                    // client.
                    if (AliasEmail.findByClientAndAlias(brivomex.Common.connection, clientId, key) == null) {
                        AliasEmail aliasEmail = new AliasEmail();
                        aliasEmail.setClientId(clientId);
                        aliasEmail.setAlias(key);
                        aliasEmail.setEmail(aliasEmails.get(key));
                        aliasEmail.create();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        
    }

    private void onExitAction(ActionEvent evt) {
        dispose();
    }

    private void onWindowOpened(WindowEvent evt) {
       
    }

    /**
     * Looks up the action registered under postTip in the clicked component's action map and runs
     * it, so the tooltip appears on the click instead of after the hover delay; when no such
     * action is registered the click does nothing.
     */
    private void showFromHelp(MouseEvent evt) {
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }
        
    }

    /**
     * Receives the To field's action event, for example Enter, and does nothing with it.
     */
    private void onToAction(ActionEvent evt) {
        
    }

    /**
     * Same immediate tooltip pop-up as showFromHelp, for the To help button.
     */
    private void showToHelp(MouseEvent evt) {                                    
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }
    }

    /**
     * Same immediate tooltip pop-up as showFromHelp, for the Subject help button.
     */
    private void showSubjectHelp(MouseEvent evt) {                                        
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }
        
    }

    /**
     * Same immediate tooltip pop-up as showFromHelp, for the Message help button.
     */
    private void showMessageHelp(MouseEvent evt) {                                        
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component,ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }
       
    }

    /**
     * Opens the email configuration dialog, then replaces the From text with the bare smtp_user
     * value read right after setVisible returns. Without the Name<address> form the company alias
     * is gone, so createMessage then uses the bare address as the sender and the receipt address.
     */
    private void onConfigureEmail(ActionEvent evt) {
        JDialogConfigEmail configEmail = new JDialogConfigEmail(brivomex.Common.mainFrame, true);
        configEmail.setVisible(true);
        fromField.setText(brivomex.Common.config.getValue("smtp_user"));
    }

    private void onCcAction(ActionEvent evt) {
       
    }

    /**
     * Unlike the From, To, Subject and Message help buttons, the CC and BCC buttons send clicks to
     * empty handlers, so clicking them does not pop up their tooltips.
     */
    private void onCcHelpClicked(MouseEvent evt) {
    }

    private void onBccHelpClicked(MouseEvent evt) {
        
    }

    /**
     * initComponents registers each of these focus handlers on its field; their bodies are empty,
     * so focus changes trigger nothing in this class.
     */
    private void onFromFocusGained(FocusEvent evt) {
        
    }

    private void onToFocusGained(FocusEvent evt) {
        
    }

    private void onCcFocusLost(FocusEvent evt) {
        
    }

    private void onBccFocusGained(FocusEvent evt) {
        
    }

    private void onSubjectFocusLost(FocusEvent evt) {
        
    }

    private void onSubjectFocusGained(FocusEvent evt) {
        
    }

    private void onCcFocusGained(FocusEvent evt) {
        
    }

    private void onFromFocusLost(FocusEvent evt) {
        
    }

    private void onToFocusLost(FocusEvent evt) {
        
    }

    private void onBccFocusLost(FocusEvent evt) {
        
    }

    private void onMessageFocusLost(FocusEvent evt) {
        
    }

    private void onMessageFocusGained(FocusEvent evt) {
       
    }

    /**
     * Widgets created in initComponents and read or written directly by the constructor,
     * createMessage, fillTemplates and the event handlers.
     */
    private javax.swing.JLabel attachmentLabel;
    private javax.swing.JButton bccHelpButton;
    private javax.swing.JLabel bccLabel;
    private javax.swing.JTextField bccField;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton ccHelpButton;
    private javax.swing.JLabel ccLabel;
    private javax.swing.JTextField ccField;
    private javax.swing.JButton configureButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton exitButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JTextField fromField;
    private javax.swing.JButton fromHelpButton;
    private javax.swing.JScrollPane messageScrollPane;
    private javax.swing.JTextArea messageArea;
    private javax.swing.JButton messageHelpButton;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JCheckBox receiptCheckBox;
    private javax.swing.JButton sendButton;
    private javax.swing.JTextField subjectField;
    private javax.swing.JButton subjectHelpButton;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JTextField toField;
    private javax.swing.JButton toHelpButton;
    private javax.swing.JLabel toLabel;
}
