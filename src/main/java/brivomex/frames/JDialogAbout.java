/*
 * Builds an About dialog that shows product and contact HTML and adapts itself to the company's
 * license status, which is read through the database connection. The constructor first builds the
 * full layout in initComponents, then fills in the texts. It then either keeps the order and key
 * panels and adds a trial or expiry message, or, for an activated copy, hides them and shrinks the
 * dialog. In that case a checkbox can reveal the key panel again when a property allows it. Typing
 * a key enables Activate, and activate compares the key with a hash of the company name; on a
 * match it saves the license, sets activat and closes the dialog. Links in the contact and license
 * panes open the website or a mail draft through SBDesktop.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.beans.SBDaoException;
import brivomex.db.SBConnection;
import brivomex.util.Modules;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

public class JDialogAbout extends JDialog{
	
	
	/**
	 * Reacts only to ACTIVATED events (clicks), not to hover enter or exit, and does nothing when
	 * java.awt.Desktop is unsupported; any failure is printed rather than shown to the user.
	 */
	class AboutHyperlinkListener implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (!java.awt.Desktop.isDesktopSupported()) {
				return;
			}

			try {
				if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
					return;

				// The website link must match this description exactly, while the mail link only
				// needs to contain the address; any other link is ignored.
				if (e.getDescription().equals("http://www.vendor.example")) {
					URI uri = new URI(e.getDescription());
					SBDesktop.openUri(uri);
				} else if (e.getDescription().contains("support@vendor.example")) {
					// Opens a fixed mailto URI with its own subject and empty body, whatever query
					// the clicked link carried.
					java.net.URI uri = new java.net.URI("mailto:support@vendor.example?subject=error&body=");
					SBDesktop.openUri(uri);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Static, so every dialog instance shares it; the constructor resets it to empty before
	 * appending, so messages do not pile up across dialogs.
	 */
	private static String licenseMessage = "";
	private static String aboutText = "";
	private static String contactHtml = "";
    /**
     * Becomes true only after a key matches in activate, and is exposed through isActivat once the
     * dialog has closed.
     */
    private boolean activat = false;
    /**
     * Assigned after initComponents; only listeners that fire after construction (activate,
     * orderKey) read these.
     */
    Company company;
    SBConnection connection;
    
	public boolean isActivat() {
		return activat;
	}

	/** Creates new form JDialogAbout */
	public JDialogAbout(Frame parent, boolean modal, Company company, SBConnection connection) {
		super(parent, modal);
		// Must run first, because every component field stays null until initComponents creates
		// it.
		initComponents();
        setLocationRelativeTo(parent);

        this.company = company;
        this.connection = connection;
      
		aboutText = new StringBuilder().append("<div style=\"font-family:Verdana;font-size:11;\">") .append("<b>").append("Sleek Bill ").append(Common.getYear()).append(" ") .append(Common.getVersionNr()).append(".") .append(Common.getVersionMinor()).append("</b>") .append("<br><br>") .append("<b>").append("Sleek Bill").append("</b>").append(" ").append("invoicing software is the property of")   .append(" ").append("<b>").append("Example Software").append("</b>") .append("</div>").toString();
        contactHtml = new StringBuilder().append("<div style=\"font-family:Verdana;font-size:11;text-align:right;\">").append("<b>") .append("<span style=\"color:#2382a5; font-size:11px\">").append("Example Software").append("</span>").append("</b>") .append("<br>") .append("<a href='http://www.vendor.example'>")     .append("http://www.vendor.example").append("</a>").append("<br>").append("<a href='mailto:support@vendor.example'>").append("support@vendor.example").append("</a>") .append("</div>") .toString();

    
		licenseMessage = "";
		aboutPane.setText(aboutText);
		contactPane.setText(contactHtml);

		// The existing comment below shows that -1 marks an activated copy; any other value is
		// used as the number of trial days elapsed.
		int nrZile = Common.getLicenseStatus(connection, company.getName());
		long nrFacturiAvizeProformeEmise = 0;
		try {
			// If counting fails, the error is printed and the count stays 0, so the expired
			// message then offers 10 more documents.
			nrFacturiAvizeProformeEmise = Common.getInvoiceCounter(connection);
		} catch (SBDaoException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int nrZileExp = (int) ((Common.getLicenseExpiry(connection).getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));

		// -1 means the copy is already activated
		if (nrZile != -1) {
			contentPanel.setPreferredSize(new Dimension(630, 400));
			// Day 30 is still trial and reports 31 - 30 = 1 day left; day 10 reports 21 days; from
			// day 31 the expired text is shown, e.g. with 7 documents issued it offers 10 - 7 = 3
			// more.
			if (nrZile <= 30) {
				// perioada trialului nu a fost depasita
				licenseMessage += "<div style=\"font-family:Verdana;font-size:11;\">" + "<br>" + "You have not ordered your license for Sleek Bill yet. Your program will expire in " + "<strong>" + (31 - nrZile) + " days</strong>. " + "To order a license please press the button below." + "</div>";
			} else {
				// perioada trialului a fost depasita
				licenseMessage += "<div style=\"font-family:Verdana;font-size:11;\">" + "<br>" + "You have not ordered your license for Sleek Bill yet." + " Your 30-days trial copy has expired. However, you may issue " + (10L - nrFacturiAvizeProformeEmise) + " more documents before termination." + "</div>";
			}
			new GridBagConstraints();
			this.pack();
			setLocationRelativeTo(parent);
		} else {
			// Activated branch: the content area is made shorter and the order and key panels are
			// hidden; the checkbox appears only when the property show_about_code is exactly
			// "true", so a missing or different value keeps it hidden.
			contentPanel.setPreferredSize(new Dimension(630, 200));
			String showCode = (Common.properties.getProperty("show_about_code"));
			if (showCode != null && showCode.equals("true"))
				differentKeyCheckBox.setVisible(true);
			orderPanel.setVisible(false);
			licenseKeyPanel.setVisible(false);
			// Repacking after hiding the panels shrinks the dialog, and it is then centred again
			// at its new size.
			this.pack();
			contentPanel.revalidate();
			setLocationRelativeTo(parent);
		}
		// Set in both branches; in the activated branch the message is empty and its pane sits
		// inside the hidden orderPanel.
		licensePane.setText(licenseMessage);
		licensePane.addHyperlinkListener(new AboutHyperlinkListener());
		contactPane.addHyperlinkListener(new AboutHyperlinkListener());
		SBSwingUtils.configureDialog(this);
		SBSwingUtils.configureComponent((Component) licenseKeyField);
		
	}
	
	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {
    	// Nesting is rootPanel, then borderPanel, then contentPanel, whose rows are header 0,
    	// order 1, checkbox 2 and license key 3.
    	rootPanel = new JPanel();
    	borderPanel = new JPanel();
    	contentPanel = new JPanel();
    	headerPanel = new JPanel();
    	logoLabel = new JLabel();
    	aboutPanel = new JPanel();
    	aboutPane = new JEditorPane();
    	contactPanel = new JPanel();
    	contactPane = new JEditorPane();
    	orderPanel = new JPanel();
    	orderButton = new JButton();
    	licensePane = new JEditorPane();
    	iconLabel = new JLabel();
    	licenseKeyPanel = new JPanel();
    	licenseKeyLabel = new JLabel();
    	licenseKeyField = new JTextField();
    	activateButton = new JButton();
    	differentKeyCheckBox = new JCheckBox();

    	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    	setTitle("About Sleek Bill");
    	getContentPane().setLayout(new GridBagLayout());

    	rootPanel.setBackground(new Color(229, 235, 242));
    	rootPanel.setLayout(new GridBagLayout());

    	borderPanel.setBorder(new LineBorder(new java.awt.Color(195, 210, 219), 1, true));
    	borderPanel.setLayout(new GridBagLayout());

    	contentPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
    	// Placeholder size; the constructor replaces it with 630x400 or 630x200, and the checkbox
    	// toggle sets 580x310 or 580x200.
    	contentPanel.setPreferredSize(new Dimension(580, 500));
    	contentPanel.setLayout(new GridBagLayout());

    	headerPanel.setLayout(new GridBagLayout());

    	logoLabel.setBackground(new java.awt.Color(255, 255, 255));
    	logoLabel.setMinimumSize(new Dimension(200, 100));
    	logoLabel.setPreferredSize(new Dimension(200, 100));
    	// Image paths are relative to the working directory; with a missing file ImageIcon yields
    	// an empty image instead of throwing.
    	logoLabel.setIcon(new ImageIcon("./images/icons/logo.jpg"));
    	GridBagConstraints gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    	gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    	headerPanel.add(logoLabel, gridBagConstraints);

    	aboutPanel.setLayout(new GridBagLayout());

    	aboutPane.setContentType("text/html");
    	aboutPane.setEditable(false);
    	aboutPane.setOpaque(false);
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	// Any nonzero weight lets the cell take spare space; using 0.1 everywhere shares that
    	// space evenly among weighted cells.
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	aboutPanel.add(aboutPane, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.WEST;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    	headerPanel.add(aboutPanel, gridBagConstraints);

    	contactPanel.setLayout(new GridBagLayout());

    	contactPane.setContentType("text/html");
    	contactPane.setEditable(false);
    	contactPane.setOpaque(false);
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	contactPanel.add(contactPane, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	// With no gridx set, the contact panel goes to the right of aboutPanel in the same header
    	// row, anchored to the east edge.
    	gridBagConstraints.anchor = GridBagConstraints.EAST;
    	gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    	headerPanel.add(contactPanel, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	contentPanel.add(headerPanel, gridBagConstraints);

    	orderPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(203, 209, 213)));
    	orderPanel.setLayout(new GridBagLayout());

    	orderButton.setText("Order Key");
    	orderButton.setName("bOrder"); // NOI18N
    	orderButton.setIcon(new ImageIcon("./images/buttons/lock.png"));
    	orderButton.addActionListener(new ActionListener() {

    		public void actionPerformed(ActionEvent evt) {
    			orderKey(evt);
    		}
    	});
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.insets = new Insets(5, 0, 20, 0);
    	orderPanel.add(orderButton, gridBagConstraints);

    	licensePane.setEditable(false);
    	licensePane.setName("tpLicense"); // NOI18N
    	licensePane.setContentType("text/html");
    	licensePane.setOpaque(false);
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    	orderPanel.add(licensePane, gridBagConstraints);

    	iconLabel.setPreferredSize(new Dimension(90, 90));
    	iconLabel.setIcon(new ImageIcon("./images/dialogs/info_64.png"));
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    	orderPanel.add(iconLabel, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.NORTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	contentPanel.add(orderPanel, gridBagConstraints);

    	licenseKeyPanel.setLayout(new GridBagLayout());

    	licenseKeyLabel.setText("License Key");
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.anchor = GridBagConstraints.WEST;
    	gridBagConstraints.insets = new Insets(7, 5, 7, 5);
    	licenseKeyPanel.add(licenseKeyLabel, gridBagConstraints);

    	licenseKeyField.setMaximumSize(new Dimension(200, 20));
    	licenseKeyField.setMinimumSize(new Dimension(150, 20));
    	licenseKeyField.setName("tfLicenseKey"); // NOI18N
    	licenseKeyField.setPreferredSize(new Dimension(160, 20));
    	licenseKeyField.addKeyListener(new KeyAdapter() {

    		public void keyReleased(KeyEvent evt) {
    			onKeyReleased(evt);
    		}

    		public void keyTyped(KeyEvent evt) {
    			onKeyTyped(evt);
    		}
    	});
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.anchor = GridBagConstraints.WEST;
    	gridBagConstraints.insets = new Insets(7, 5, 7, 5);
    	licenseKeyPanel.add(licenseKeyField, gridBagConstraints);

    	activateButton.setText("Activate");
    	// Stays disabled until onKeyReleased finds text in the key field.
    	activateButton.setEnabled(false);
    	activateButton.setName("bActivate"); // NOI18N
    	activateButton.setIcon(new ImageIcon("./images/buttons/Key.png")); // NOI18N
    	activateButton.addActionListener(new ActionListener() {

    		public void actionPerformed(ActionEvent evt) {
    			activate(evt);
    		}
    	});
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 2;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.anchor = GridBagConstraints.WEST;
    	gridBagConstraints.insets = new Insets(7, 5, 7, 5);
    	licenseKeyPanel.add(activateButton, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	// Row 3 puts the key panel below the checkbox in row 2 that can reveal it.
    	gridBagConstraints.gridy = 3;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.NORTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	contentPanel.add(licenseKeyPanel, gridBagConstraints);

    	differentKeyCheckBox.setText("Use a different license key");
    	differentKeyCheckBox.setName("cbDifferentKey"); // NOI18N
    	differentKeyCheckBox.addItemListener(new ItemListener() {

    		public void itemStateChanged(ItemEvent evt) {
    			onDifferentKeyToggled(evt);
    		}
    	});
    	differentKeyCheckBox.setSelected(false);
    	// Hidden by default; only the activated branch of the constructor can show it, and only
    	// when the property allows it.
    	differentKeyCheckBox.setVisible(false);
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 2;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.NORTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	contentPanel.add(differentKeyCheckBox, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	borderPanel.add(contentPanel, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	gridBagConstraints.insets = new Insets(15, 15, 15, 15);
    	rootPanel.add(borderPanel, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	getContentPane().add(rootPanel, gridBagConstraints);

    	pack();
    }

	/**
	 * Browses only when Desktop support and the BROWSE action are both available; any failure is
	 * written to stderr with its stack trace.
	 */
	private void openUrl(String url) {
		if (java.awt.Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					URI uri = new java.net.URI(url);
					desktop.browse(uri);
				} catch (Exception ex) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					System.err.println("Error " + sw.toString());
				}

			}
		}
	}

	private void activate(ActionEvent evt) {
		// The company name is the input to the key hash, so a key only matches for the company
		// whose dialog is open.
		String cif = company.getName();
		// The typed key is upper-cased and trimmed; the comparison below against hashCif's result
		// is then exact.
		String cod = licenseKeyField.getText().toUpperCase().trim();

		boolean dejaActivat = false;
		// Status is read again at activation time; -1 marks a copy that was already activated and
		// is being re-keyed through the checkbox.
		int nrZile = Common.getLicenseStatus(connection, cif);
		if (nrZile == -1) {
			dejaActivat = true;
		}
		String cf = Common.hashCif(cif);
		boolean isEqual = cf.equals(cod);
		if (isEqual) {
			Calendar c = Calendar.getInstance();
			// Calendar months are zero-based, so 11 picks the twelfth month of the year used as
			// the stored expiry.
			c.set(9999, 11, 31);
			Date data = new Date(c.getTimeInMillis());
			// cf equals the typed key at this point, so the stored key is the normalised hash
			// rather than the raw input.
			Common.saveLicense(connection, cf, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(), data, Integer.toString(new Modules().getModules()), "0", "3");
			// Re-keying an already-activated copy also removes show_about_code and saves the
			// properties, so the checkbox stays hidden next time.
			if (dejaActivat) {
				Common.properties.remove("show_about_code");
				Common.saveProperties();
			}
			activat = true;
			Messages.showSuccessMessage(this, "You have successfully activated your copy of Sleek Bill!", "Confirmation!");
			// Closes the dialog after the success message, with activat already set for isActivat.
			this.dispose();
		} else {
			String message = "<html>"+"Sorry! It seems that the key you entered is not correct!\n"
					+" Please check if you are using the correct version for the license you have purchased" +
					" and if you are entering the key for the correct company.";
			Messages.showErrorMessage(this, message, "Error!");
		}
	}

	private void orderKey(ActionEvent evt) {
		// Delegates the purchase flow to Common with this dialog's company and connection.
		Common.openPurchasePage(company, connection);
	}

	/**
	 * No-op; enabling Activate is handled on key release instead.
	 */
	private void onKeyTyped(KeyEvent evt) {
	}

	private void onDifferentKeyToggled(ItemEvent evt) {
		// Showing the key panel enlarges the content area to 310 pixels and hiding it shrinks it
		// to 200; pack() and revalidate() then resize the dialog to fit.
		if (differentKeyCheckBox.isSelected()) {
			licenseKeyPanel.setVisible(true);
			contentPanel.setPreferredSize(new Dimension(580, 310));
			this.pack();
			contentPanel.revalidate();
		} else {
			licenseKeyPanel.setVisible(false);
			contentPanel.setPreferredSize(new Dimension(580, 200));
			this.pack();
			contentPanel.revalidate();
		}
	}

	private void onKeyReleased(KeyEvent evt) {
		// Handled on release, when the field's text already includes the latest keystroke;
		// clearing the field disables Activate again.
		activateButton.setEnabled(!licenseKeyField.getText().isEmpty());

	}
	
	/**
	 * Created in initComponents; every component field below is null until that method has run.
	 */
	private javax.swing.JButton activateButton;
    private javax.swing.JButton orderButton;
    private javax.swing.JCheckBox differentKeyCheckBox;
    private javax.swing.JEditorPane contactPane;
    private javax.swing.JEditorPane aboutPane;
    private javax.swing.JEditorPane licensePane;
    private javax.swing.JLabel licenseKeyLabel;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JPanel licenseKeyPanel;
    private javax.swing.JPanel orderPanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel contactPanel;
    private javax.swing.JPanel aboutPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel borderPanel;
    private javax.swing.JTextField licenseKeyField;
}
