/*
 * Builds and runs a modal Swing dialog that reports a failure to the user. It shows an HTML
 * message, an HTML box of suggested steps, and a collapsible text area. That area holds the
 * throwable's stack trace, preceded by a header with version, company, JVM and OS details. Each
 * constructor fills the message pane, sets connectionError, builds consoleMessage through
 * setMesajDinConsola, and fills the steps box either through populateErrorInfo or with the fixed
 * stepsHtml. The Send button and a mailto link read the details pane back to copy it and build a
 * mail message. Closing the dialog by any route passes through exitIfConnectionFailed, which may
 * end the JVM.
 */
package brivomex.frames;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Config;
import brivomex.Facilitate;
import brivomex.Messages;
import brivomex.Versiuni;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

/**
 * Implements HyperlinkListener so the dialog can register itself on its own HTML panes and route
 * link clicks to mail, browser or tooltip handling.
 */
public class JDialogError extends javax.swing.JDialog implements HyperlinkListener {

    /**
     * Starts false, so the dialog opens with the details collapsed. toggleDetails flips it, and
     * populateErrorInfo copies it onto the visibility of the details components.
     */
    boolean detailsShown = false;
    /**
     * Only the three-argument constructor sets this. A null or empty value lets
     * exitIfConnectionFailed end the application on close.
     */
    private String windowName = "";
    /**
     * Stays empty if setMesajDinConsola throws before its final assignment, so the details pane
     * then starts blank.
     */
    private String consoleMessage = "";
    
    /**
     * Set once in each constructor from isServerUnreachable. Any exception there leaves it false.
     */
    private boolean connectionError = false;

    /**
     * Creeaza o noua instanta a clasei JDialogError.
     * @param fereastraParinte fereastra ce a generat exceptia
     * @param eroare  mesajul de eroare
     */
    public JDialogError(Window fereastraParinte, Throwable eroare) {
        // The owner and centring anchor is the main frame from Common. APPLICATION_MODAL blocks
        // input to every other window of the application until this dialog is disposed.
        super(Common.getMainFrame(), ModalityType.APPLICATION_MODAL);
        // Must run before anything else here, because every pane and button field is null until
        // initComponents creates it.
        initComponents();
        // initComponents has already called pack, so the size is known and the dialog can be
        // centred over the main frame.
        this.setLocationRelativeTo(Common.getMainFrame());
        messagePane.setText(requestFailedHtml);
        messagePane.setEditable(false);
        // Makes activated links in the message pane reach hyperlinkUpdate. The solution pane is
        // registered separately in populateErrorInfo.
        messagePane.addHyperlinkListener(this);
        // Exceptions are discarded on purpose here, so a failed check counts as "not a connection
        // error".
        try {
            connectionError = isServerUnreachable(eroare);
        } catch (Exception ex) {}
        // isRetrying is checked first. Otherwise a connection error gets its own title and
        // populateErrorInfo, which sets the title again from the same flag. Any other error gets
        // the generic stepsHtml.
        if (isRetrying()) {
            try {
                populateErrorInfo(eroare);
            } catch (Exception ex) {
                Logger.getLogger(JDialogError.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (connectionError) {
            setTitle("Eroare - Could not connect to server!");
            try {
                populateErrorInfo(eroare);
            } catch (Exception ex) {
                Logger.getLogger(JDialogError.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            solutionPane.setText(stepsHtml);
        }
        // The details text is built after the solution in this constructor. A failure is only
        // logged, leaving consoleMessage as it was.
        try {
            setMesajDinConsola(eroare);
        } catch (Exception ex) {
            Logger.getLogger(JDialogError.class.getName()).log(Level.SEVERE, null, ex);
        }
        consoleTextPane.setText(consoleMessage);
        SBSwingUtils.configureDialog(this);
    }

    /**
     * Creeaza o noua instanta a clasei JDialogError.
     * @param fereastraParinte fereastra ce a generat exceptia
     * @param eroare  mesajul de eroare
     * @param fereastra fereastra parinte
     */
    public JDialogError(Window fereastraParinte, Throwable eroare, String fereastra) {
        super(Common.getMainFrame(), ModalityType.APPLICATION_MODAL);
        initComponents();
        this.setLocationRelativeTo(Common.getMainFrame());
        messagePane.setText(requestFailedHtml);
        messagePane.setEditable(false);
        messagePane.addHyperlinkListener(this);
        // A non-empty name here keeps exitIfConnectionFailed from ending the application when this
        // dialog closes.
        windowName = fereastra;
        try {
            connectionError = isServerUnreachable(eroare);
        } catch (Exception ex) {}
        // Unlike the two-argument constructor, this builds the details text before the solution.
        // There is also no separate connection-error branch, so outside a retry the generic
        // stepsHtml is shown.
        try {
            setMesajDinConsola(eroare);
        } catch (Exception ex) {
            Logger.getLogger(JDialogError.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (isRetrying()) {
            try {
                populateErrorInfo(eroare);
            } catch (Exception ex) {
                Logger.getLogger(JDialogError.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            solutionPane.setText(stepsHtml);
        }
        consoleTextPane.setText(consoleMessage);
        // Moves the caret back to the start so that, when expanded, the details show the header
        // lines rather than the end of the trace.
        consoleTextPane.setCaretPosition(0);
        SBSwingUtils.configureDialog(this);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // All components are created first, then configured and placed. The layout code below
        // refers to them in any order.
        detailsScrollPane = new javax.swing.JScrollPane();
        consoleTextPane = new javax.swing.JEditorPane();
        contentPanel = new javax.swing.JPanel();
        messagePanel = new javax.swing.JPanel();
        messagePane = new javax.swing.JEditorPane();
        errorIconLabel = new javax.swing.JLabel();
        solutionWrapper = new javax.swing.JPanel();
        solutionBox = new javax.swing.JPanel();
        infoIconLabel = new javax.swing.JLabel();
        solutionPane = new javax.swing.JEditorPane();
        checkImageLabel = new javax.swing.JLabel();
        showErrorPanel = new javax.swing.JPanel();
        showErrorButton = new javax.swing.JButton();
        detailsPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        sendButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();

        // This preferred height of 160, plus 10, is the amount toggleDetails adds to and removes
        // from the dialog height.
        detailsScrollPane.setPreferredSize(new java.awt.Dimension(520, 160));
        consoleTextPane.setName("tpDetails"); // NOI18N
        detailsScrollPane.setViewportView(consoleTextPane);

        // DISPOSE_ON_CLOSE is what makes windowClosed fire, so the listener below runs for the
        // close box as well as for Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error");
        // pack at the end of this method cannot shrink the dialog below 770 by 400 pixels.
        setMinimumSize(new java.awt.Dimension(770, 400));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                onWindowClosed(evt);
            }
        });
        // The content pane holds a single cell containing contentPanel. contentPanel stacks the
        // message in row 0, the solution in row 1, the details toggle in row 2 and the buttons in
        // row 3.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        contentPanel.setBorder(BorderFactory.createTitledBorder(""));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        messagePanel.setPreferredSize(new java.awt.Dimension(600, 100));
        messagePanel.setLayout(new java.awt.GridBagLayout());

        messagePane.setEditable(false);
        // HTML content type is required so the inline-styled div strings render and links produce
        // HyperlinkEvents.
        messagePane.setContentType("text/html");
        messagePane.setPreferredSize(new java.awt.Dimension(200, 80));
        // Inside messagePanel, the icon sits in column 0 and the message text in column 1, both in
        // row 0.
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        messagePanel.add(messagePane, gridBagConstraints);

        errorIconLabel.setPreferredSize(new java.awt.Dimension(90, 90));
        // Image paths are relative, so they resolve against the process working directory, not the
        // class path.
        errorIconLabel.setIcon(new ImageIcon("./images/dialogs/icon_x.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        messagePanel.add(errorIconLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        contentPanel.add(messagePanel, gridBagConstraints);

        solutionWrapper.setLayout(new java.awt.GridBagLayout());

        // solutionBox paints the light blue background. solutionPane is made non-opaque below, so
        // this colour shows through behind its text.
        solutionBox.setBackground(new java.awt.Color(239, 246, 255));
        solutionBox.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", 0, 0, null, new java.awt.Color(207, 220, 228)));
        solutionBox.setLayout(new java.awt.GridBagLayout());

        infoIconLabel.setBackground(new java.awt.Color(244, 252, 255));
        infoIconLabel.setPreferredSize(new java.awt.Dimension(90, 90));
        infoIconLabel.setIcon(new ImageIcon("./images/dialogs/icon_info.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        solutionBox.add(infoIconLabel, gridBagConstraints);

        solutionPane.setBackground(new java.awt.Color(244, 252, 255));
        solutionPane.setBorder(null);
        solutionPane.setContentType("text/html");
        solutionPane.setEditable(false);
        solutionPane.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.weighty = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 3, 5);
        // The steps text takes column 1 of solutionBox, to the right of the info icon in column 0.
        solutionBox.add(solutionPane, gridBagConstraints);

        checkImageLabel.setBackground(new java.awt.Color(255, 255, 204));
        checkImageLabel.setPreferredSize(new java.awt.Dimension(144, 125));
        checkImageLabel.setIcon(new ImageIcon("./images/dialogs/errorDialog_check.jpg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 0.01;
        // Uses the same cell as solutionPane, anchored to its bottom-right corner without fill.
        solutionBox.add(checkImageLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        solutionWrapper.add(solutionBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.01;
        contentPanel.add(solutionWrapper, gridBagConstraints);

        // The toggle button sits right-aligned in row 0. detailsPanel spans both columns in row 1
        // and stays empty until toggleDetails adds the scroll pane.
        showErrorPanel.setMinimumSize(new java.awt.Dimension(532, 200));
        showErrorPanel.setOpaque(false);
        showErrorPanel.setLayout(new java.awt.GridBagLayout());

        showErrorButton.setMnemonic('a');
        showErrorButton.setText("Show Error");
        showErrorButton.setMinimumSize(new java.awt.Dimension(120, 10));
        showErrorButton.setName("bShowError"); // NOI18N
        showErrorButton.setIcon(new ImageIcon("./images/buttons/arrow_down_ico.png"));
        showErrorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleDetails(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.02;
        gridBagConstraints.weighty = 0.02;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 5);
        showErrorPanel.add(showErrorButton, gridBagConstraints);

        detailsPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        showErrorPanel.add(detailsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.01;
        // With weighty 0.5, the largest among the rows, most extra height goes to this row, where
        // the details appear.
        gridBagConstraints.weighty = 0.5;
        contentPanel.add(showErrorPanel, gridBagConstraints);

        sendButton.setMnemonic('T');
        sendButton.setText("Send");
        sendButton.setMargin(new java.awt.Insets(2, 25, 2, 25));
        sendButton.setMinimumSize(new java.awt.Dimension(120, 10));
        sendButton.setName("bSend"); // NOI18N
        sendButton.setSelected(true);
        sendButton.setIcon(new ImageIcon("./images/buttons/email.png"));
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Send copies the details text and then opens a mail message with it.
                copyErrorToClipboard(evt);
            }
        });
        buttonPanel.add(sendButton);

        cancelButton.setMnemonic('e');
        cancelButton.setText("Cancel");
        cancelButton.setMinimumSize(new java.awt.Dimension(120, 10));
        cancelButton.setName("bCancel"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel(evt);
            }
        });
        buttonPanel.add(cancelButton);

        quitButton.setText("Quit application");
        quitButton.setName("bQuit");
        quitButton.setIcon(new ImageIcon("./images/buttons/Exit.png"));
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Quit ends the JVM directly instead of disposing this dialog, so windowClosed
                // never runs.
                quitApplication(evt);
            }
        });
        buttonPanel.add(quitButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        contentPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        getContentPane().add(contentPanel, gridBagConstraints);

        // Sizes the dialog from the preferred sizes set above. The minimum size then keeps it at
        // least 770 by 400.
        pack();
    }

    private void quitApplication(ActionEvent evt) {
        // Status 0 ends the whole process regardless of other open windows.
        System.exit(0);
    }

    private void cancel(ActionEvent evt) {
        // dispose fires windowClosed, so Cancel can still end the application through
        // exitIfConnectionFailed.
        dispose();
    }

    private void copyErrorToClipboard(ActionEvent evt) {

        // Reads the pane, not consoleMessage. The pane is never made read-only, so anything the
        // user typed into the details is copied and mailed too.
        StringSelection stringSelection = new StringSelection(consoleTextPane.getText());
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The owner callback is empty, because nothing needs to happen when another program
        // replaces the clipboard contents.
        clpbrd.setContents(stringSelection, new ClipboardOwner() {
            public void lostOwnership(Clipboard clipboard, Transferable contents) {
            }
        });
        consoleTextPane.requestFocus();
        // Selecting the text shows the user what was copied, though only when the details are
        // expanded.
        consoleTextPane.selectAll();
        sendErrorEmail();

    }

    /**
     * Each call flips detailsShown, swaps the arrow icon, grows or shrinks the dialog, re-centres
     * it, and adds or removes the scroll pane. For example, a 400-pixel-high dialog grows by 160 +
     * 10 to 570 and returns to 400 on the next click. This symmetry holds only while the scroll
     * pane's preferred height stays the same between clicks.
     */
    private void toggleDetails(java.awt.event.ActionEvent evt) {
        detailsShown = !detailsShown;
        detailsScrollPane.setVisible(detailsShown);
        consoleTextPane.setVisible(detailsShown);
        if (detailsShown) {
            showErrorButton.setIcon(new ImageIcon("./images/buttons/arrow_up_ico.png"));
            this.setSize(this.getWidth(), this.getHeight() + detailsScrollPane.getPreferredSize().height + 10);
            this.setLocationRelativeTo(Common.getMainFrame());

            GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 0.1;
            gridBagConstraints.weighty = 0.1;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
            // The scroll pane is attached only while expanded. It is removed again on collapse, so
            // it never takes layout space when hidden.
            detailsPanel.add(detailsScrollPane, gridBagConstraints);
        } else {
            showErrorButton.setIcon(new ImageIcon("./images/buttons/arrow_down_ico.png"));
            this.setSize(this.getWidth(), this.getHeight() - (detailsScrollPane.getPreferredSize().height + 10));
            this.setLocationRelativeTo(Common.getMainFrame());
            detailsPanel.remove(detailsScrollPane);
        }
    }

    private void onWindowClosed(java.awt.event.WindowEvent evt) {
        exitIfConnectionFailed();
    }

    private void exitIfConnectionFailed() {
        // Both conditions must hold: a connection error was flagged, and the dialog was opened
        // without a window name.
        if (connectionError && (windowName == null || windowName.isEmpty())) {
            System.exit(0);
        }
    }

    // Variables declaration
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel checkImageLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JEditorPane consoleTextPane;
    private javax.swing.JLabel errorIconLabel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JScrollPane detailsScrollPane;
    private javax.swing.JLabel infoIconLabel;
    private javax.swing.JEditorPane messagePane;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JButton showErrorButton;
    private javax.swing.JPanel showErrorPanel;
    private javax.swing.JEditorPane solutionPane;
    private javax.swing.JPanel solutionWrapper;
    private javax.swing.JButton sendButton;
    private javax.swing.JButton quitButton;
    private javax.swing.JPanel solutionBox;
    // End of variables declaration

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Cleared on every event, including ENTERED and EXITED, so the save hint appears only
        // right after an activation that reaches showSaveTooltip.
        solutionPane.setToolTipText("");

        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (event.getURL() != null) {
                if (event.getURL().toString().contains("mailto:support@")) {
                    sendErrorEmail();
                } else if (event.getURL().toString().contains("http://")) {
                    openLink(event.getURL().toString());
                } else {
                    showSaveTooltip();
                }
            } else if (event.getDescription() != null) {
                if (event.getDescription().contains("./ajutor")) {
                    openLink(event.getDescription());
                } else {
                    showSaveTooltip();
                }

            } else {
                showSaveTooltip();
            }
        }
    }

    // connection errors are currently never detected
    private boolean isServerUnreachable(Throwable eroare) {
        return false;
    }

    private void setMesajDinConsola(Throwable eroare) throws Exception {

        // A null throwable leaves the writer empty, so the details then hold only the header.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (eroare != null) {
            eroare.printStackTrace(pw);
        }

        // The version lookups may throw, for example when getVersion is not numeric for parseInt.
        // The title then stays " " and the header begins with " - " followed by the company name.
        String titlu = " ";
        try {
            // The minor number is appended with a dot only when present. A minor of "3" adds ".3",
            // and null adds nothing.
            titlu = "Ledgerly " + Common.getVersionName(Integer.parseInt(Common.getVersion()))
                    + " " + Common.getVersionNr() + ((Common.getVersionMinor() != null) ? "." + Common.getVersionMinor() : "");
        } catch (Exception e1) {}

        // The company lookup sits outside the try, so its exceptions propagate to the
        // constructor's catch, and consoleMessage is not assigned. The header is one line each for
        // title and company, Java version, OS name, OS version and architecture, each ending with
        // a newline.
        String antet = titlu + " - " + Common.getSelectedCompany().getName() + "\n"
                + System.getProperty("java.version") + "\n"
                + System.getProperty("os.name") + "\n"
                + System.getProperty("os.version") + "\n"
                + System.getProperty("os.arch") + "\n";

        consoleMessage = antet + sw.toString();
    }

    private void showSaveTooltip() {
        solutionPane.setToolTipText("Salvarea acesteia se face din Unelte- Salvare/Restaurare date-Salvare Date. \n"
                + "Veti obtine un fisier cu numele firmei dumneavostra, data la care a fost salvat si extensia \".sbf\".");
        //simulate a mouse hover (workaround to activate tooltip after hyperlink event)
        Action toolTipAction = solutionPane.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(solutionPane, ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }
    }

    public File getErrorFile() {
        File file = null;

        return file;
    }

    public boolean canSendEmail() {
        final String smtpHost = new Config().getValue("smtp_host");
        if (!"".equals(smtpHost)) {
            return Versiuni.isBlocked(Facilitate.EMAIL);
        } else {
            return false;
        }
    }

    /**
     * Appends one block per call: a blank line, a timestamp line between dashes, the error text,
     * and a ruler line. Failures while opening or writing are swallowed, so the caller gets no
     * exception from this method.
     */
    public void writeErrorLog(String path, String err) throws Exception {

        PrintStream p = null;
        try {
            // Opening in append mode keeps earlier entries, so the file grows with every call.
            final FileOutputStream archivo = new FileOutputStream(path, true);//parametrul 'append' setat la true face ca logul sa se concateneze in loc sa se suprascrie
            p = new PrintStream(archivo);
            p.println();
            p.println("-----" + Common.dateTimeFormat.format(new Date()) + "-----");
            p.println(err);
            p.println("-----------------------------------------------------------------------------------");
            p.flush();
            p.close();
        } catch (Exception e) {
        } finally {
            // The stream may already be closed by the try block. Closing a PrintStream twice has
            // no further effect.
            if (p != null) {
                p.flush();
                p.close();
            }
        }

    }
    /**
     * Inline CSS inserted into the opening div tag of each HTML string below.
     */
    private static final String tahomaStyle = "style=\"font-family:Tahoma;font-size:11;\"";
    private static final String verdanaStyle = "style=\"font-family:Verdana;font-size:11;\"";
    /**
     * Both constructors show this in the message pane. getConnectionHelp replaces it with
     * serverFailedHtml.
     */
    private static final String requestFailedHtml = "<div " + tahomaStyle + ">Could not complete the request! To solve the issue, please follow the steps below. In case you encounter further difficulties, "
            + "we'd appreciate it if you sent us the error message with any other relevant details regarding the situation when the error occurred at support@vendor.example. Thank you!</div>";
    private static final String serverFailedHtml = "<div " + tahomaStyle + ">Could not connect to server! To solve the issue, please follow the steps below. In case you encounter further difficulties, "
            + "we'd appreciate it if you sent us the error message with any other relevant details regarding the situation when the error occurred at support@vendor.example. Thank you!</div>";
    /**
     * Default content of the solution pane whenever populateErrorInfo is not used.
     */
    private static final String stepsHtml = "<div " + verdanaStyle + ">1 - The Send button will launch an email message with the error details included.<br/>"
            + "2 - The Cancel button in the error screen will return you to Ledgerly.<br/>"
            + "3 - We'd appreciate it if you provided more details regarding the situation when the error occurred. </div>";
    private static final String contactHtml = "<div " + verdanaStyle + ">We are looking forward to hearing from you! <br/>Kind regards, <br/>Ledgerly Team</div>";

    /**
     * Builds a mailto URI from the dialog title as the subject and the details pane as the body.
     * Both are encoded by urlEncode so spaces arrive as %20. For example, the title "Eroare - null
     * test" becomes "Eroare%20-%20null%20test". Nothing happens when Desktop is unsupported. Only
     * an IOException is shown to the user; the other failures are printed.
     */
    public void sendErrorEmail() {
        if (Desktop.isDesktopSupported()) {
            try {
                String body = urlEncode(consoleTextPane.getText());
                URI uri = new URI("mailto:support@vendor.example?subject="
                        + urlEncode(getTitle()) + "&body=" + body);
                SBDesktop.openUri(uri);

            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            } catch (IOException eIOException) {
                eIOException.printStackTrace();
                Messages.showErrorMessage(this, "Your e-mail program could not be opened: " + eIOException.getMessage()
                        + "\nPlease send the error details to support@vendor.example.", "Error");
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void openLink(String adresa) {
        if (Desktop.isDesktopSupported()) {
            try {
                // Relative or malformed strings fail here with URISyntaxException, which is only
                // printed.
                URI uri = new URI(adresa);
                SBDesktop.openUri(uri);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * URLEncoder produces form encoding, where a space becomes '+' and a literal '+' becomes
     * "%2B". Every '+' in its output is therefore a space. The tokenizer returns each '+' as its
     * own token so it can be swapped for %20. For example, "a b+c" becomes "a+b%2Bc" and then
     * "a%20b%2Bc". UTF-8 is a charset every Java platform must support, so the empty-string
     * fallback is not expected in practice.
     */
    public static String urlEncode(String toEncode) {
        try {
            String urlEncoded = URLEncoder.encode(toEncode, "UTF-8");
            StringTokenizer tokenizer = new StringTokenizer(urlEncoded, "+", true);
            StringBuffer buffer = new StringBuffer();
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                buffer.append(token.equals("+") ? "%20" : token);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so construction is posted
        // there.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Passes a non-empty window name, so closing this test dialog is not tied to
                // exitIfConnectionFailed ending the JVM.
                JDialogError dialog = new JDialogError(new javax.swing.JFrame(), new NullPointerException("null test"), "Parent_Dialog_ERROR");
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Generate the displayed error info from eroare, white setting the solution
     * accordingly.
     * @param eroare
     */
    private void populateErrorInfo(Throwable eroare) throws Exception {
        // Sets the title and solution HTML from the throwable. A connection error gets a fixed
        // title and getServerSolution. Any other error gets its message in the title, for example
        // "Eroare - null test", and getErrorSolution. A null throwable gives the title "Eroare -
        // - " and an empty solution.
        String solutie = "";
        if (eroare != null) {
            if (connectionError) {
                setTitle("Eroare - Could not connect to server!");
                solutie = getServerSolution(eroare);
            } else {
                setTitle("Eroare - " + eroare.getMessage());
                if (eroare.toString().startsWith("java.lang.RuntimeException:")) {
                    solutie = getErrorSolution(eroare);
                } else {
                    solutie = getErrorSolution(eroare);
                }
            }

        } else {
            setTitle("Eroare - " + " - ");
        }

        solutionPane.setText(solutie);
        solutionPane.setEditable(false);
        // Each call adds one more listener. Each constructor calls this at most once, so clicks
        // are handled once.
        solutionPane.addHyperlinkListener(this);

        // At construction detailsShown is false, so these calls keep the details hidden until the
        // toggle button is used.
        detailsScrollPane.setVisible(detailsShown);
        consoleTextPane.setVisible(detailsShown);
    }

    /**
     * Tries to get some help for the user for the current error message. If it
     * can, it returns an <b>html</b> formated string containing the necessary
     * steps.
     * @param eroare the connection error
     */
    public String getServerSolution(Throwable eroare) {
        String solutie = "";

        // Requires a cause with a non-null message. Otherwise a NullPointerException reaches the
        // constructor's catch, where it is logged.
        String message = eroare.getCause().getLocalizedMessage();
        // This prefix selects the steps for a server running a different program version. Any
        // other message gets the generic connection help and opens the client configuration
        // dialog.
        if (message.startsWith("Failed to parse servers response: Failed to read result object:")) {
            //versiuni diferite de program
            solutie = "<div " + verdanaStyle + ">Pe calculatorul server ruleaza o versiune diferita a programului.<br/>"
                    + "1 - Savlati baza/bazele de date de pe server. <br/>"
                    + "2 - Va rugam accesati <a href='http://invoices.example/client-retea/'>www.invoices.example</a> si descarcati atat pentru server cat si pentru client versiunea de program achizionata.<br/>"
                    + "3 - Dezinstalati serverul vechi. Instalati serverul nou. Restaurati baza/bazele de date salvate.<br/>"
                    + "4 - Dezinstalati clientul vechi. Instalati clientul nou. </div>";
        } else {
            solutie = getConnectionHelp();

            JDialogClientConfig dialog = new JDialogClientConfig(null);
            dialog.setVisible(true);
        }

        return solutie;
    }

    private String getErrorSolution(Throwable err) {
        // classifyError turns the message into one of its fixed keys, or "" when none matches.
        String mesajul = classifyError(err.getMessage());
        String sol = "";
        err.getCause();
        boolean gasit = false;

        if (gasit) {
            if (mesajul.contains("java.io.FileNotFoundException") || mesajul.contains("Could not load object from location")) {//PT EROAREA "java.io.FileNotFoundException" AUTOCOMPLETE CU NUMELE FISIERULUI
                String nume_folder = "x";
                String nume_fisier = "x";
                try {
                    String text = err.getMessage().replace("/", "\\");
                    String[] split = text.split("\\.\\\\");
                    String[] split1 = split[split.length - 1].split("\\\\");
                    nume_folder = "\"" + split1[0] + "\"";
                    nume_fisier = "\"" + split1[split1.length - 1] + "\"";
                } catch (Exception ex) {
                }
                sol = sol.replace("NUME_FOLDER", nume_folder);
                sol = sol.replace("NUME_FISIER", nume_fisier);

            }

        } else {
            getErrorKey(err);
            sol = getMesajImplicit();
        }

        // The result is always wrapped in the Verdana div. On a client install the text is
        // prefixed with a note that the error occurred on the client.
        return "<div " + verdanaStyle + ">" + (Common.isClient() ? " Eroare aparuta pe client" : "") + sol + " </div>";
    }

    private String getMesajImplicit() {
        String query = "SELECT * FROM erori WHERE cod = '1' AND nume like 'implicit' ";
        String sol = "";
        return sol;
    }

    /**
     * Atribuie cifre pt eroarea respectiva
     * @param eroare
     * @return cod pentru eroare
     */
    private String getErrorKey(Throwable eroare) {

        String mesaj = eroare.getMessage();
        String nume = "";

        if (isRetrying()) {
        }

        return nume;
    }

    /**
     * Tests the patterns in the listed order and returns the first match as the key itself. For
     * example, "java.sql.SQLException: no such table: x" gives "java.sql.SQLException: no such
     * table". A message containing both "syntax error" and "java.io.FileNotFoundException" yields
     * "syntax error". A null message or no match returns "".
     */
    private String classifyError(String mesajul) {
        String nume = "";
        if (mesajul != null) {
            if (mesajul.contains("java.sql.SQLException: no such table")) {
                nume = "java.sql.SQLException: no such table";
            } else if (mesajul.contains("java.sql.SQLException: no such column")) {
                nume = "java.sql.SQLException: no such column";
            } else if (mesajul.contains("syntax error")) {
                nume = "syntax error";
            } else if (mesajul.contains("java.io.FileNotFoundException")) {
                nume = "java.io.FileNotFoundException";
            } else if (mesajul.contains("java.lang.IllegalArgumentException: the value should be from 0 to 100")) {
                nume = "java.lang.IllegalArgumentException: the value should be from 0 to 100";
            } else if (mesajul.contains("java.sql.SQLException: attempt to write a readonly database")) {
                nume = "java.sql.SQLException: attempt to write a readonly database";
            } else if (mesajul.contains("java.lang.IllegalArgumentException: protocol = http host = null")) {
                nume = "java.lang.IllegalArgumentException: protocol = http host = null";
            } else if (mesajul.contains("java.sql.SQLException: disk I/O error")) {
                nume = "java.sql.SQLException: disk I/O error";
            } else if (mesajul.contains("java.net.SocketException: Unrecognized Windows Sockets error: 0: JVM_Bind")) {
                nume = "java.net.SocketException: Unrecognized Windows Sockets error: 0: JVM_Bind";
            } else if (mesajul.contains("java.sql.SQLException: table istoric_curs has no column named")) {
                nume = "java.sql.SQLException: table istoric_curs has no column named";
            } else if (mesajul.contains("java.sql.SQLException: database in auto-commit mode")) {
                nume = "java.sql.SQLException: database in auto-commit mode";
            } else if (mesajul.contains("Could not load object from location")) {
                nume = "Could not load object from location";
            }
        }
        return nume;
    }

    private boolean isRetrying() {
        return false;
    }

    public String getConnectionHelp() {
        this.messagePane.setText(serverFailedHtml);
        String url = "http://invoices.example/ajutor/program-facturare-retea-windows-linux/?s=119";

        String sol = "Reporniti programul Ledgerly Profesional Plus instalat pe calculatorul 'server' si incercati din nou.<br/>"
                + "Daca acesta este pornit deja si conexiunea cu statiile 'Client' nu s-a realizat este posibil ca adresa IP introdusa (a calculatorului server) sau portul sa fie configurate gresit.<br/>"
                + "De asemenea asigutati-va ca antivirusul si firewallul atat de pe server cat si de pe statiile client permit aceasta conexiune. Port-ul ales trebuie sa fie permis de catre firewall/antivirus/alte soft-uri/setari. "
                + "<br/>In cazul in care intampinati in continuare dificultati pentru mai multe detalii va rugam accesati linkul urmator: "
                + "<a href=\"" + url + "\"> Instructiuni pt utilizare Ledgerly in retea</a>";

        return "<div " + verdanaStyle + ">" + sol + " </div>";
    }

}
