/*
 * Loads the SMTP connection settings and the e-mail subject and message templates from
 * Common.config into a form, and writes them back when Save is pressed. The stored password is
 * decrypted with Common.getEncrypter for display and encrypted again on save, while the TLS flag
 * is kept as the text "true" or "false". Cancel and the window close button dispose of the dialog
 * without writing anything. A label lists the # placeholders the subject and message may contain.
 */
package brivomex.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Config;
import brivomex.util.SBSwingUtils;

/**
 * The SMTP server that sends the documents by e-mail, and the subject and message templates of those e-mails.
 */
public class JDialogConfigEmail extends javax.swing.JDialog {

    public JDialogConfigEmail(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        Config config = Common.config;
        hostField.setText(config.getValue("smtp_host"));
        portField.setText(config.getValue("smtp_port"));
        userField.setText(config.getValue("smtp_user"));
        String pass = config.getValue("smtp_pass");
        // A null or empty stored value is shown as an empty field and never passed to decrypt.
        passwordField.setText(pass == null || pass.isEmpty() ? "" : Common.getEncrypter().decrypt(pass));
        // Only the exact text "true" ticks the box; a missing key or any other value leaves it
        // unticked.
        tlsCheckBox.setSelected("true".equals(config.getValue("smtp_tls")));
        subjectField.setText(config.getValue("subject"));
        messageArea.setText(config.getValue("message"));
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
        SBSwingUtils.configureComponent(messageArea);
    }

    /**
     * Lays out a two-column grid: labels in column 0 and inputs in column 1, with host, port, user
     * and password on rows 0 to 3, the TLS box on row 4 without a label, subject on row 5, message
     * on row 6, the placeholder hint on row 7 and the buttons on row 8.
     */
    private void initComponents() {
        formPanel = new JPanel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portField = new JTextField();
        userLabel = new JLabel();
        userField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        tlsCheckBox = new JCheckBox();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        messageLabel = new JLabel();
        messageScrollPane = new JScrollPane();
        messageArea = new JTextArea();
        placeholdersLabel = new JLabel();
        // Right-aligned flow layout so Save and Cancel sit together at the right edge of row 8.
        buttonPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("E-mail settings");
        getContentPane().setLayout(new GridBagLayout());
        formPanel.setBackground(new java.awt.Color(229, 235, 242));
        formPanel.setLayout(new GridBagLayout());
        buttonPanel.setOpaque(false);

        hostLabel.setText("SMTP server");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(hostLabel, gridBagConstraints);

        hostField.setColumns(30);
        hostField.setName("tfHost"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(hostField, gridBagConstraints);

        portLabel.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(portLabel, gridBagConstraints);

        portField.setColumns(6);
        portField.setName("tfPort"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(portField, gridBagConstraints);

        userLabel.setText("E-mail address (user)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(userLabel, gridBagConstraints);

        userField.setColumns(30);
        userField.setName("tfUser"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(userField, gridBagConstraints);

        passwordLabel.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(passwordLabel, gridBagConstraints);

        passwordField.setColumns(30);
        passwordField.setName("pfPassword"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(passwordField, gridBagConstraints);

        tlsCheckBox.setText("Secure connection (TLS)");
        tlsCheckBox.setName("cbTls"); // NOI18N
        tlsCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(tlsCheckBox, gridBagConstraints);

        subjectLabel.setText("Subject");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(subjectLabel, gridBagConstraints);

        subjectField.setName("tfSubject"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(subjectField, gridBagConstraints);

        messageLabel.setText("Message");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(messageLabel, gridBagConstraints);

        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setName("taMessage"); // NOI18N
        messageScrollPane.setViewportView(messageArea);
        // The scroll pane is the only form cell with weights and BOTH fill, so it takes up any
        // extra space when the dialog is resized.
        messageScrollPane.setPreferredSize(new Dimension(420, 160));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(messageScrollPane, gridBagConstraints);

        // Shows the placeholder tokens and nothing else; no substitution happens in this dialog.
        placeholdersLabel.setText("<html>The subject and the message may use: #document type#, #document number#,<br>"
                + "#document total#, #issue date#, #due date#, #client name#, #client contact#, #PayPal payment link#</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(placeholdersLabel, gridBagConstraints);

        saveButton.setText("Save");
        saveButton.setName("btnSave"); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave();
            }
        });
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancel");
        cancelButton.setName("btnCancel"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closes without calling onSave, so fields edited before Cancel leave the stored
                // configuration as it was.
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        formPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(formPanel, gridBagConstraints);
        pack();
    }

    /**
     * Stores the settings that the e-mail form reads; the password is stored encrypted
     */
    private void onSave() {
        Config config = Common.config;
        // Host, port and user are trimmed before storing. The port is kept as a string under
        // smtp_port, just as it is read back in the constructor.
        config.setValue("smtp_host", hostField.getText().trim());
        config.setValue("smtp_port", portField.getText().trim());
        config.setValue("smtp_user", userField.getText().trim());
        // The password is always sent through encrypt, even when empty, so the stored value is
        // never the plain text typed in the field.
        config.setValue("smtp_pass", Common.getEncrypter().encrypt(new String(passwordField.getPassword())));
        config.setValue("smtp_tls", String.valueOf(tlsCheckBox.isSelected()));
        // Subject and message are stored untrimmed, keeping the user's spacing and line breaks in
        // the templates.
        config.setValue("subject", subjectField.getText());
        config.setValue("message", messageArea.getText());
        dispose();
    }

    // Variables declaration
    private JPanel formPanel;
    private JLabel hostLabel;
    private JTextField hostField;
    private JLabel portLabel;
    private JTextField portField;
    private JLabel userLabel;
    private JTextField userField;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JCheckBox tlsCheckBox;
    private JLabel subjectLabel;
    private JTextField subjectField;
    private JLabel messageLabel;
    private JScrollPane messageScrollPane;
    private JTextArea messageArea;
    private JLabel placeholdersLabel;
    private JPanel buttonPanel;
    private JButton saveButton;
    private JButton cancelButton;
    // End of variables declaration
}
