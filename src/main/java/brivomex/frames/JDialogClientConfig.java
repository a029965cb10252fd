/*
 * A modal form that shows the server address and port kept in Config under the keys "server" and
 * "port", and writes them back when Save is pressed. The constructor loads both values into the
 * fields. onSave() stores the trimmed text, calls Client.reset() and closes the dialog. Closing
 * the window any other way disposes it without touching Config.
 */
package brivomex.frames;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import brivomex.Config;
import brivomex.util.SBSwingUtils;
import brivomex.xmlrpc.Client;

/**
 * The address and port of the server computer that this computer connects to.
 */
public class JDialogClientConfig extends javax.swing.JDialog {

    /**
     * Always modal, so the caller blocks until the dialog is disposed. The fields are filled only
     * after initComponents has created them.
     */
    public JDialogClientConfig(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        // A fresh Config is made here and another in onSave; the dialog keeps none between loading
        // and saving.
        Config config = new Config();
        serverField.setText(config.getValue("server"));
        portField.setText(config.getValue("port"));
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    private void initComponents() {
        formPanel = new JPanel();
        serverLabel = new JLabel();
        serverField = new JTextField();
        portLabel = new JLabel();
        portField = new JTextField();
        saveButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Server connection");
        getContentPane().setLayout(new GridBagLayout());
        formPanel.setLayout(new GridBagLayout());

        serverLabel.setText("Server address");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(serverLabel, gridBagConstraints);

        serverField.setColumns(20);
        serverField.setName("tfServer");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(serverField, gridBagConstraints);

        portLabel.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(portLabel, gridBagConstraints);

        // Six columns wide, narrower than the address field, and anchored left in column 1.
        portField.setColumns(6);
        portField.setName("tfPort");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(portField, gridBagConstraints);

        saveButton.setText("Save");
        saveButton.setName("btnSave");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSave();
            }
        });
        // No anchor is set, so the button sits centered across both columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(saveButton, gridBagConstraints);

        getContentPane().add(formPanel, new GridBagConstraints());
        pack();
    }

    /**
     * Both values are stored as trimmed text with no check of their form, so an empty field stores
     * an empty string. Client.reset() runs only after both values are written.
     */
    private void onSave() {
        Config config = new Config();
        config.setValue("server", serverField.getText().trim());
        config.setValue("port", portField.getText().trim());
        Client.reset();
        dispose();
    }

    // Variables declaration
    private JPanel formPanel;
    private JLabel serverLabel;
    private JTextField serverField;
    private JLabel portLabel;
    private JTextField portField;
    private JButton saveButton;
    // End of variables declaration
}
