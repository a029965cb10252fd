/*
 * Shows a modal licensing notice that picks one of four states from a day count and a document
 * count supplied by the caller, then fills an alert text and an activation text to match. The
 * constructor first builds every component in buildLayout, then derives the state, then calls
 * refreshMessages, which needs those components to exist. The state also decides whether the
 * Continue or the Exit button is shown. Because the window's close box does nothing, this class
 * closes the dialog only through Continue, Exit (which stops the JVM) or a successful key
 * activation. Activation compares the entered key with a hash of the company name and, on a match,
 * stores a license through Common.
 */
package brivomex.frames;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.db.SBConnection;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.Modules;
import brivomex.util.SBSwingUtils;

public class JDialogTrial extends JDialog {

    public static final int STATE_FREE = 0;
    public static final int STATE_TRIAL_EXPIRED = 1;
    public static final int STATE_LICENSE_EXPIRED = 2;
    public static final int STATE_EXPIRING_SOON = 3;
    /**
     * Starts as STATE_FREE and is changed only in the constructor; refreshMessages switches on it,
     * so any value not matched by a case falls to the free-version text.
     */
    int state = STATE_FREE;
    Company company;
    SBConnection connection;
    /**
     * Number of documents allowed once the 30-day period has passed; the expiry test in the
     * constructor and the remaining-count text both use it.
     */
    public static final int FREE_DOCUMENT_LIMIT = 10;
    /**
     * Static, so each refreshMessages call overwrites the text shared by every instance; the same
     * call then writes it into alertMessageArea.
     */
    private static String message;
    private static String activationText;
    /**
     * Day count from the caller; 30 and 60 are the thresholds tested against it.
     */
    int trialDays = 0;
    long documentCount = 0;
    SBDatePicker datePicker = new SBDatePicker(new Date());
    /**
     * Stays -1 unless the expiring-soon state is chosen, in which case it holds the caller's
     * zilePanaLaExpirare.
     */
    int daysUntilExpiry = -1;

    /**
     * Passes -1 as the days-until-expiry argument, so this constructor can never select the
     * expiring-soon state.
     */
    public JDialogTrial(java.awt.Frame parent, boolean modal, Company company, SBConnection connection, int nrZile, long nrDocumente) {
        this(parent, modal, company, connection, nrZile, nrDocumente, -1);
    }

    public JDialogTrial(java.awt.Frame parent, boolean modal, Company company, SBConnection connection, int nrZile, long nrDocumente, int zilePanaLaExpirare) {
        super(parent, modal);
        // Must run before refreshMessages below, which writes into the text areas and toggles the
        // buttons created there; otherwise those fields are still null.
        buildLayout();

        this.company = company;
        this.connection = connection;
        this.trialDays = nrZile;
        documentCount = nrDocumente;
        
        // The trial is over when more than 30 days have passed and the free document quota is used
        // up, or after more than 60 days whatever the count. For example, 40 days with 12
        // documents expires, 40 days with 5 documents stays free, and 61 days expires with any
        // count.
        if ((nrZile > 30 && documentCount >= FREE_DOCUMENT_LIMIT) || nrZile > (30 * 2)) {
            state = STATE_TRIAL_EXPIRED;
        }
        
        // Checked after the trial test, so this exact day value replaces any state set above with
        // the license-expired state.
        if(nrZile == 23833){
            state = STATE_LICENSE_EXPIRED;
        }
        
        // The last check wins: a day count of -1 with a non-negative days-until-expiry selects the
        // expiring-soon state, while -1 with the default -1 leaves the free state.
        if(nrZile == -1 && zilePanaLaExpirare >= 0){
            state = STATE_EXPIRING_SOON;
            daysUntilExpiry = zilePanaLaExpirare;
        }

        // Fills the texts for the chosen state; pack runs after it so the dialog is sized to the
        // final wrapped text and button visibility.
        refreshMessages();
        // The close box does nothing, so the user has to pick a button.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
        SBSwingUtils.configureComponent((Component) licenseKeyField);
    }

    /**
     * Writes the alert and activation texts for the current state. The two expired states hide
     * Continue and show Exit; the other states hide Exit and leave Continue as it was created,
     * which is visible.
     */
    private void refreshMessages() {
        
        Date dataExp;
        switch(state) {
            
            case STATE_TRIAL_EXPIRED:
                message = "The free trial version of Sleek Bill has expired! "
                        + "Please order a license using the 'Order Key' button below.";

                activationText = "Please order a license to activate your copy of"
                        + " Sleek Bill. If you already have the license key, please enter it below: ";
                activationMessageArea.setText(activationText); 
                // With Continue hidden and the close box inert, only Exit or a valid key can close
                // the dialog in this state.
                continueButton.setVisible(false);
                exitButton.setVisible(true);
                break;

            case STATE_LICENSE_EXPIRED:
                // Reads the expiry date through Common.connection rather than the connection
                // passed to this dialog, then formats it with Common.usDateFormat.
                dataExp = Common.getLicenseExpiry(Common.connection);
                message = "Your Sleek Bill copy has expired on " + Common.usDateFormat.format(dataExp) + "! "
                        + "Please order a license using the 'Order Key' button below.";
                activationText = "Please order a license to activate your copy of"
                        + " Sleek Bill. If you already have the license key, please enter it below: ";
                activationMessageArea.setText(activationText); 
                continueButton.setVisible(false);
                exitButton.setVisible(true);
                break;

            case STATE_EXPIRING_SOON:
                dataExp = Common.getLicenseExpiry(Common.connection);
                // Continue is not touched here, so it keeps the visible state it was created with.
                exitButton.setVisible(false);
                // For example, 3 days gives "will expire in 3 days, on " plus the date, 1 gives "1
                // day", and 0 gives "expires today" with no date.
                message = "Your Sleek Bill" + 
                        (daysUntilExpiry > 0 ? " copy will expire in " + daysUntilExpiry + (daysUntilExpiry > 1 ? " days" : " day") +
                        ", on " + Common.usDateFormat.format(dataExp) : " copy expires today") + "! "
                        + "Please order a license using the 'Order Key' button below.";
                activationText = "Please order a license to activate your copy of"
                        + " Sleek Bill. If you already have the license key, please enter it below: ";
                activationMessageArea.setText(activationText);
                break;
                        
            default:
                exitButton.setVisible(false);
                message = "You are currently using the free version of Sleek Bill.";
                // For example, trialDays 10 gives "It will expire in 21 days."
                if(trialDays <= 30){
                    message += " It will expire in " + (31 - trialDays) + " days. ";
                }
                else if(documentCount < FREE_DOCUMENT_LIMIT){
                   message += "Your 30-days trial copy has expired. However, you may issue " + 
                            (FREE_DOCUMENT_LIMIT - documentCount) + (((FREE_DOCUMENT_LIMIT - documentCount) > 1) ? " more documents " : " document ") + "before termination.";                        
                }

                activationText = "Please order a license to activate your copy of"
                        + " Sleek Bill. If you already have the license key, please enter it below: ";
                activationMessageArea.setText(activationText);                
                break;
        }
        
        // Applied once after the switch, so every case shares the same write.
        alertMessageArea.setText(message);
    }

    /**
     * Creates every component and nests them with GridBagLayout. The outer panel holds the alert
     * box in row 0 and the activation box in row 1, and each box stacks a title strip above a
     * bordered content panel.
     */
    private void buildLayout() {
        java.awt.GridBagConstraints gridBagConstraints;

        outerPanel = new JPanel();
        alertPanel = new JPanel();
        alertMessagePanel = new JPanel();
        alertMessageArea = new JTextArea();
        infoIconLabel = new JLabel();
        buttonPanel = new JPanel();
        orderKeyButton = new JButton();
        continueButton = new JButton();
        buttonSpacerPanel = new JPanel();
        alertTitlePanel = new JPanel();
        alertLabel = new JLabel();
        activationContainerPanel = new JPanel();
        activationPanel = new JPanel();
        exitPanel = new JPanel();
        exitButton = new JButton();
        exitSpacerPanel = new JPanel();
        keyPanel = new JPanel();
        licenseKeyLabel = new JLabel();
        licenseKeyField = new JTextField();
        activateButton = new JButton();
        activationMessagePanel = new JPanel();
        activationMessageArea = new JTextArea();
        activationTitlePanel = new JPanel();
        productActivationLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Information");
        // Forces modality on, whatever modal flag the constructor received.
        setModal(true);
        // A line-axis layout with a single child lets outerPanel fill the content pane.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        outerPanel.setBackground(new java.awt.Color(229, 235, 242));
        // Because the content pane holds only this panel, this 500 by 500 preferred size sets the
        // dialog's size when pack runs.
        outerPanel.setPreferredSize(new java.awt.Dimension(500, 500));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        alertPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        alertPanel.setLayout(new java.awt.GridBagLayout());

        alertMessagePanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203,209,213)));
        alertMessagePanel.setLayout(new java.awt.GridBagLayout());

        alertMessageArea.setEditable(false);
        alertMessageArea.setFont(new java.awt.Font("Verdana", 0, 10));
        alertMessageArea.setForeground(new java.awt.Color(0,0,1));
        alertMessageArea.setLineWrap(true);
        // Three rows of word-wrapped text are reserved, whatever the message length.
        alertMessageArea.setRows(3);
        alertMessageArea.setWrapStyleWord(true);
        alertMessageArea.setAutoscrolls(false);
        // Neither editable nor focusable, so the area acts as a multi-line label and keyboard
        // focus skips it.
        alertMessageArea.setFocusable(false);
        alertMessageArea.setOpaque(false);
        alertMessageArea.setRequestFocusEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        alertMessagePanel.add(alertMessageArea, gridBagConstraints);

        infoIconLabel.setPreferredSize(new java.awt.Dimension(64, 64));
        // The relative path resolves against the working directory; ImageIcon does not throw when
        // the file is absent and yields an empty icon instead.
        infoIconLabel.setIcon(new ImageIcon("./images/dialogs/info_64.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        alertMessagePanel.add(infoIconLabel, gridBagConstraints);

        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        orderKeyButton.setText("Order Key");
        orderKeyButton.setName("bOrder"); // NOI18N
        orderKeyButton.setIcon(new javax.swing.ImageIcon("./images/buttons/lock.png"));
        orderKeyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orderKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        buttonPanel.add(orderKeyButton, gridBagConstraints);

        continueButton.setText("Continue");
        continueButton.setName("bContinue"); // NOI18N
        continueButton.setIcon(new javax.swing.ImageIcon("./images/buttons/next.png"));
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        // Puts the label text left of the icon, so the arrow image trails the word.
        continueButton.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        buttonPanel.add(continueButton, gridBagConstraints);

        // Takes all spare width in column 0, which pushes Order Key and Continue to the right
        // edge.
        buttonSpacerPanel.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        buttonPanel.add(buttonSpacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        alertMessagePanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        alertPanel.add(alertMessagePanel, gridBagConstraints);

        // The matte border leaves out the bottom edge, so the title strip joins the line border of
        // the content panel below it.
        alertTitlePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203,209,213)));
        alertTitlePanel.setLayout(new java.awt.GridBagLayout());

        alertLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        alertLabel.setText("Alert");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        alertTitlePanel.add(alertLabel, gridBagConstraints);

        // The title goes in row 1, above the content placed in row 2 of the same column.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        alertPanel.add(alertTitlePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // No bottom inset here, because the activation box below adds its own 15-pixel top inset.
        gridBagConstraints.insets = new java.awt.Insets(15,15,0,15);
        outerPanel.add(alertPanel, gridBagConstraints);

        activationContainerPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        activationContainerPanel.setLayout(new java.awt.GridBagLayout());

        activationPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203,209,213)));
        activationPanel.setLayout(new java.awt.GridBagLayout());

        exitPanel.setLayout(new java.awt.GridBagLayout());

        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Exit.png"));
        exitButton.setText("Exit");
        exitButton.setName("bExit"); // NOI18N
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitApplication(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        exitPanel.add(exitButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        exitPanel.add(exitSpacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        // Row 2 puts the Exit row below the key row (1) and the message (0).
        activationPanel.add(exitPanel, gridBagConstraints);

        keyPanel.setLayout(new java.awt.GridBagLayout());

        licenseKeyLabel.setText("License Key");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        keyPanel.add(licenseKeyLabel, gridBagConstraints);

        licenseKeyField.setColumns(14);
        licenseKeyField.setMinimumSize(new java.awt.Dimension(118, 20));
        licenseKeyField.setName("tfKey"); // NOI18N
        licenseKeyField.setPreferredSize(new java.awt.Dimension(118, 20));
        // keyReleased, not keyTyped, drives the Activate state, because by release time the
        // field's text already includes the typed change.
        licenseKeyField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                updateActivateButton(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        keyPanel.add(licenseKeyField, gridBagConstraints);

        activateButton.setText("Activate");
        // Starts disabled and stays so until the key field holds text.
        activateButton.setEnabled(false);
        activateButton.setName("bActivate"); // NOI18N
        activateButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Key.png"));
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateLicense(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        keyPanel.add(activateButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        activationPanel.add(keyPanel, gridBagConstraints);

        activationMessagePanel.setLayout(new java.awt.GridBagLayout());

        activationMessageArea.setEditable(false);
        activationMessageArea.setFont(new java.awt.Font("Verdana", 0, 10));
        activationMessageArea.setForeground(new java.awt.Color(0,0,1));
        activationMessageArea.setLineWrap(true);
        activationMessageArea.setRows(3);
        activationMessageArea.setWrapStyleWord(true);
        activationMessageArea.setAutoscrolls(false);
        activationMessageArea.setFocusable(false);
        activationMessageArea.setOpaque(false);
        activationMessageArea.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        activationMessagePanel.add(activationMessageArea, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        activationPanel.add(activationMessagePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        activationContainerPanel.add(activationPanel, gridBagConstraints);

        activationTitlePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203,209,213)));
        activationTitlePanel.setLayout(new java.awt.GridBagLayout());

        productActivationLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        productActivationLabel.setText("Product Activation");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        activationTitlePanel.add(productActivationLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        activationContainerPanel.add(activationTitlePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15,15,15,15);
        outerPanel.add(activationContainerPanel, gridBagConstraints);

        getContentPane().add(outerPanel);

        pack();
    }

    /**
     * A field holding only spaces still counts as non-empty and enables Activate; activateLicense
     * trims before comparing.
     */
    private void updateActivateButton(java.awt.event.KeyEvent evt) {
        activateButton.setEnabled(!licenseKeyField.getText().isEmpty());
    }

    /**
     * Checks the typed key against a hash of the company name. On a match it saves a license that
     * never expires and closes the dialog; otherwise it shows an error and stays open.
     */
    private void activateLicense(java.awt.event.ActionEvent evt) {
        
        String cif = company.getName();
        // Upper-casing and trimming make the comparison ignore letter case and surrounding spaces,
        // so only an upper-case hash from Common.hashCif can match.
        String cod = licenseKeyField.getText().toUpperCase().trim();
        String cf;
        
        cf = Common.hashCif(cif);
        boolean isEqual = cf.equals(cod);

        if(isEqual){
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, so 11 is December and the stored expiry is 31
            // December 9999; the time of day keeps the current values from getInstance.
            c.set(9999, 11, 31);
            Date data = new Date(c.getTimeInMillis());

            // Saves the computed hash, not the raw text typed, together with the version, year, OS
            // type and the module value from Modules.
            Common.saveLicense(
                connection, 
                cf, 
                Common.getVersion(), 
                String.valueOf(Common.getYear()),
                Common.getOsType(),
                data,
                Integer.toString(new Modules().getModules()),
                "0",
                "3"
            );

            Messages.showSuccessMessage(JDialogTrial.this, "You have successfully activated your copy of Sleek Bill!", "Confirmation!");
            // Disposing ends the modal wait, so the code that showed the dialog resumes.
            dispose();
            return;
        }
        else {
            // The html prefix makes Swing render the text as HTML, which lets the long message
            // wrap in the dialog.
            String message = "<html>Sorry! It seems that the key you entered is not correct! "
                    + "Please check if you are using the correct version for the license you have purchased and " 
                    + "if you are entering the key for the correct company.";
            // The dialog stays open so the user can correct the key and retry.
            Messages.showErrorMessage(this, message, "Error!");
        }

    }

    private void orderKey(java.awt.event.ActionEvent evt) {
        // Hands this dialog's company and connection to Common, which handles the purchase step.
        Common.openPurchasePage(company, connection);
    }

    private void exitApplication(java.awt.event.ActionEvent evt) {
        // Ends the whole JVM with status 0; in the expired states this is the only way out besides
        // a valid key.
        System.exit(0);
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {
        // Continue only dismisses the dialog and saves nothing.
        this.dispose();
    }

    private void onKeyTyped(java.awt.event.KeyEvent evt) {
    }

    private void openUrl(String url) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    URI uri = new URI(url);
                    desktop.browse(uri);
                } catch (Exception ex) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    System.err.println("Error "+sw.toString());
                }
            }
        }
    }

    /**
     * All component fields are assigned in buildLayout, which the constructor calls first; they
     * are null before that call.
     */
    private javax.swing.JButton activateButton;
    private javax.swing.JButton orderKeyButton;
    private javax.swing.JButton continueButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel infoIconLabel;
    private javax.swing.JLabel licenseKeyLabel;
    private javax.swing.JLabel alertLabel;
    private javax.swing.JLabel productActivationLabel;
    private javax.swing.JPanel keyPanel;
    private javax.swing.JPanel alertMessagePanel;
    private javax.swing.JPanel alertTitlePanel;
    private javax.swing.JPanel activationTitlePanel;
    private javax.swing.JPanel activationPanel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JPanel exitPanel;
    private javax.swing.JPanel activationMessagePanel;
    private javax.swing.JPanel exitSpacerPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel buttonSpacerPanel;
    private javax.swing.JPanel activationContainerPanel;
    private javax.swing.JPanel alertPanel;
    private javax.swing.JTextArea alertMessageArea;
    private javax.swing.JTextArea activationMessageArea;
    private javax.swing.JTextField licenseKeyField;
}
