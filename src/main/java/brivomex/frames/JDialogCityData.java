/*
 * A small form of three text fields whose Save button stores one State row through the connection
 * passed to the constructor. save() does the check, the insert and the closing. On success it
 * keeps the new State in createdState and disposes the dialog, so a caller that showed it modally
 * reads getCreatedState() once setVisible returns. That value is null when the user closed the
 * window or the save failed. Errors keep the dialog open and show a message.
 */
package brivomex.frames;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Messages;
import brivomex.beans.SBDaoException;
import brivomex.beans.State;
import brivomex.db.SBConnection;
import brivomex.util.SBSwingUtils;

/**
 * Adds a city, with its state and country, to the cities that the city fields suggest.
 */
public class JDialogCityData extends JDialog {

    /**
     * Supplies, through getConnection(), the connection that the insert runs on.
     */
    SBConnection connection;
    /**
     * Null until an insert succeeds; only save() sets it.
     */
    State createdState;

    /**
     * initComponents() packs the window before setLocationRelativeTo runs, so the centering uses
     * the final size.
     */
    public JDialogCityData(java.awt.Dialog parent, boolean modal, SBConnection connection) {
        super(parent, modal);
        this.connection = connection;
        initComponents();
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    private void initComponents() {
        formPanel = new JPanel();
        cityLabel = new JLabel();
        cityField = new JTextField();
        stateLabel = new JLabel();
        stateField = new JTextField();
        countryLabel = new JLabel();
        countryField = new JTextField();
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add City");
        // Rows 0 to 2 pair a label in column 0 with a field in column 1; the Save button takes row
        // 3 across both columns and is pushed to the right.
        getContentPane().setLayout(new GridBagLayout());
        formPanel.setBackground(new java.awt.Color(229, 235, 242));
        formPanel.setLayout(new GridBagLayout());

        cityLabel.setText("City");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(cityLabel, gridBagConstraints);

        cityField.setColumns(20);
        cityField.setName("tfCity"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(cityField, gridBagConstraints);

        stateLabel.setText("State");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(stateLabel, gridBagConstraints);

        stateField.setColumns(20);
        stateField.setName("tfState"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(stateField, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(countryLabel, gridBagConstraints);

        countryField.setColumns(20);
        countryField.setName("tfCountry"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(countryField, gridBagConstraints);

        saveButton.setText("Save");
        saveButton.setName("btnSave"); // NOI18N
        // Runs on the event thread, so the form does not respond until the insert returns.
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(saveButton, gridBagConstraints);

        getContentPane().add(formPanel, new GridBagConstraints());
        pack();
    }

    /**
     * Stores the city; the city is mandatory
     */
    private void save() {
        // Only the city is checked. A blank state or country is stored as an empty string, not
        // null.
        if (cityField.getText().trim().isEmpty()) {
            Messages.showErrorMessage(this, "Please provide a City", "Error");
            return;
        }
        State state = new State();
        state.setCity(cityField.getText().trim());
        state.setState(stateField.getText().trim());
        state.setCountry(countryField.getText().trim());
        try {
            // createdState is set only after createState returns and before dispose() releases the
            // modal caller, so the caller sees it. If createState throws, createdState stays null.
            State.createState(connection.getConnection(), state);
            createdState = state;
            dispose();
        } catch (SBDaoException | SQLException ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
        }
    }

    /**
     * Null unless Save succeeded.
     */
    public State getCreatedState() {
        return createdState;
    }

    // Variables declaration
    private JPanel formPanel;
    private JLabel cityLabel;
    private JTextField cityField;
    private JLabel stateLabel;
    private JTextField stateField;
    private JLabel countryLabel;
    private JTextField countryField;
    private JButton saveButton;
    // End of variables declaration
}
