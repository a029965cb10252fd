/*
 * A form of client details whose billing and shipping city fields suggest stored State rows and
 * can add new ones. The constructors fill it from an existing Client or leave it blank; read-only
 * mode disables every input and hides Save. save() resolves each city to a State row through
 * findState(), creating a row when nothing matches. It then creates or updates the Client, sets
 * saved and disposes the dialog. Callers read saved and getClient() after the modal dialog
 * returns. One CityListener per address block copies a chosen city's state and country into the
 * text fields.
 */
package brivomex.frames;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.State;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Adds a client, edits one or shows it read-only; billing and shipping cities as in the company form.
 */
public class JDialogClientData extends JDialog {

    /**
     * Set only after the client was stored, so callers should test this flag rather than
     * getClient(), which may hold an object whose save failed.
     */
    public boolean saved = false;
    /**
     * The client being edited. It is null for a new client until save() builds one, and any retry
     * then reuses that object.
     */
    Client client;

    public JDialogClientData(java.awt.Dialog parent, boolean modal) {
        this(null, true, parent, modal);
    }

    public JDialogClientData(Client client, boolean editable, java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        this.client = client;
        initComponents();
        // Example: a null client gives "New Client" whatever editable is; a client with editable
        // false gives "Client".
        setTitle(client == null ? "New Client" : editable ? "Edit Client" : "Client");
        if (client != null) {
            nameField.setText(client.getName());
            codeField.setText(client.getCode());
            contactField.setText(client.getContact());
            emailField.setText(client.getEmail());
            phoneField.setText(client.getTelephone());
            billingAddressField.setText(client.getBillingAddress());
            billingZipField.setText(client.getBillingZip());
            showState(client.getBillingState(), client.getBillingCity(), billingCityField, billingStateField, billingCountryField);
            shippingAddressField.setText(client.getShippingAddress());
            shippingZipField.setText(client.getShippingZip());
            showState(client.getShippingState(), client.getShippingCity(), shippingCityField, shippingStateField, shippingCountryField);
            detailsArea.setText(client.getDetails());
        }
        // In read-only mode only labels stay enabled. The details area sits inside a JScrollPane,
        // which is the direct child here, so the area needs its own setEnabled call below.
        for (java.awt.Component c : formPanel.getComponents()) {
            c.setEnabled(editable || c instanceof JLabel);
        }
        detailsArea.setEnabled(editable);
        saveButton.setVisible(editable);
        SBSwingUtils.configureTextArea(detailsArea);
        // Packed again because hiding Save and the loaded values can change the preferred size;
        // the centering that follows uses the new size.
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    /** Prefills the client name with the text the user typed in the client field */
    @Override
    public void setName(String name) {
        // nameField is null until initComponents runs, so a call made before that only names the
        // dialog.
        super.setName(name);
        if (nameField != null) {
            nameField.setText(name);
        }
    }

    private void initComponents() {
        formPanel = new JPanel();
        nameField = new JTextField();
        codeField = new JTextField();
        contactField = new JTextField();
        emailField = new JTextField();
        phoneField = new JTextField();
        billingLabel = new JLabel();
        shippingLabel = new JLabel();
        billingAddressField = new JTextField();
        shippingAddressField = new JTextField();
        billingZipField = new JTextField();
        shippingZipField = new JTextField();
        // Each city field gets its own SBACCities source, which reads over Common.connection.
        billingCityField = new SBACPanelTextField(new SBACCities(Common.connection), false, true);
        shippingCityField = new SBACPanelTextField(new SBACCities(Common.connection), false, true);
        billingStateField = new JTextField();
        shippingStateField = new JTextField();
        billingCountryField = new JTextField();
        shippingCountryField = new JTextField();
        detailsArea = new JTextArea(3, 20);
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        formPanel.setBackground(new java.awt.Color(229, 235, 242));
        formPanel.setLayout(new GridBagLayout());

        // Rows 0 to 4 hold one field spanning columns 1 and 2. Row 5 heads the two columns, and
        // rows 6 to 10 put billing in column 1 and shipping in column 2.
        addRow("Client Name", nameField, "tfName", null, null, 0);
        addRow("Code", codeField, "tfCode", null, null, 1);
        addRow("Contact", contactField, "tfContact", null, null, 2);
        addRow("Email", emailField, "tfEmail", null, null, 3);
        addRow("Phone", phoneField, "tfPhone", null, null, 4);
        billingLabel.setText("Billing");
        formPanel.add(billingLabel, cell(1, 5));
        shippingLabel.setText("Shipping (if different)");
        formPanel.add(shippingLabel, cell(2, 5));
        addRow("Address", billingAddressField, "tfBillingAddress", shippingAddressField, "tfShippingAddress", 6);
        addRow("ZIP", billingZipField, "tfBillingZip", shippingZipField, "tfShippingZip", 7);
        addRow("City", billingCityField, "tfBillingCity", shippingCityField, "tfShippingCity", 8);
        addRow("State", billingStateField, "tfBillingState", shippingStateField, "tfShippingState", 9);
        addRow("Country", billingCountryField, "tfBillingCountry", shippingCountryField, "tfShippingCountry", 10);
        detailsArea.setName("taDetails"); // NOI18N
        detailsArea.setLineWrap(true);
        // A JScrollPane is neither of the field types that addRow sizes, so it takes its size from
        // the text area's 3 rows by 20 columns; the null name leaves it unnamed.
        addRow("Other Details", new JScrollPane(detailsArea), null, null, null, 11);

        // Each listener registers itself on its city field in its constructor, so the instances
        // need no field of their own.
        new CityListener(billingCityField, billingStateField, billingCountryField);
        new CityListener(shippingCityField, shippingStateField, shippingCountryField);

        saveButton.setText("Save");
        saveButton.setName("bSave"); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save();
            }
        });
        // cell() stretches components across their cells; NONE and EAST keep the button at its own
        // size at the right of column 2.
        GridBagConstraints gridBagConstraints = cell(2, 12);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        formPanel.add(saveButton, gridBagConstraints);

        getContentPane().add(formPanel, new GridBagConstraints());
        pack();
    }

    /**
     * Constraints for column x and row y that stretch the component horizontally, with 3-pixel
     * gaps above and below and 5-pixel gaps at the sides.
     */
    private GridBagConstraints cell(int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        return gridBagConstraints;
    }

    /**
     * Puts the label in column 0 and field in column 1. With field2 null, field spans two columns;
     * otherwise field2 goes in column 2. Example: the City row places the two city fields at (1,8)
     * and (2,8).
     */
    private void addRow(String label, java.awt.Component field, String name, java.awt.Component field2, String name2, int row) {
        formPanel.add(new JLabel(label), cell(0, row));
        for (java.awt.Component c : new java.awt.Component[]{field, field2}) {
            if (c instanceof JTextField) {
                ((JTextField) c).setColumns(18);
            } else if (c instanceof SBACPanelTextField) {
                c.setPreferredSize(new java.awt.Dimension(200, 20));
            }
        }
        field.setName(name);
        GridBagConstraints gridBagConstraints = cell(1, row);
        gridBagConstraints.gridwidth = field2 == null ? 2 : 1;
        formPanel.add(field, gridBagConstraints);
        if (field2 != null) {
            field2.setName(name2);
            formPanel.add(field2, cell(2, row));
        }
    }

    /**
     * A stored State (id above 0) is selected in the suggester as an item that carries the entity,
     * and its state and country are copied into the fields. Otherwise only the city text is shown,
     * with an empty string in place of null.
     */
    private void showState(StateEntity state, String city, SBACPanelTextField cityField, JTextField stateField, JTextField countryField) {
        if (state != null && state.getId() > 0) {
            cityField.selectItem(new AutosuggesterItem(state.getId(), state.getCity(), state.getCity(), state), state.getCity());
            stateField.setText(state.getState());
            countryField.setText(state.getCountry());
        } else {
            cityField.setText(city == null ? "" : city);
        }
    }

    /** The chosen city, else the stored one with that city, state and country, else a new one; none when all are blank */
    private StateEntity findState(SBACPanelTextField cityField, JTextField stateField, JTextField countryField) throws Exception {
        // A selected suggestion is returned as it is, without reading the state and country
        // fields.
        AutosuggesterItem selected = cityField.getSbTextField().getSelectedItem();
        if (selected != null) {
            return (StateEntity) selected.getObj();
        }
        if (cityField.getText().trim().isEmpty() && stateField.getText().trim().isEmpty() && countryField.getText().trim().isEmpty()) {
            return null;
        }
        // The lookup takes state first, then city and country, which differs from this method's
        // parameter order.
        State state = State.findByCityCountry(Common.connection.getConnection(), stateField.getText().trim(), cityField.getText().trim(), countryField.getText().trim());
        if (state == null) {
            state = new State();
            state.setCity(cityField.getText().trim());
            state.setState(stateField.getText().trim());
            state.setCountry(countryField.getText().trim());
            // The row is inserted now, before the client is stored, so it stays even if storing
            // the client then fails.
            State.createState(Common.connection.getConnection(), state);
        }
        return state;
    }

    /**
     * Stores the client; the name is required. Blank fields are stored as "" (the previews call isEmpty() on them)
     */
    private void save() {
        if (nameField.getText().trim().isEmpty()) {
            Messages.showErrorMessage(this, "Please provide a Client Name", "Error");
            return;
        }
        try {
            if (client == null) {
                client = new Client();
            }
            client.setName(nameField.getText().trim());
            // Only the name and the city texts are trimmed; the other fields keep any leading and
            // trailing spaces the user typed.
            client.setCode(codeField.getText());
            client.setContact(contactField.getText());
            client.setEmail(emailField.getText());
            client.setTelephone(phoneField.getText());
            client.setBillingAddress(billingAddressField.getText());
            client.setBillingZip(billingZipField.getText());
            // The city text is kept on the client as well as in the State reference. showState()
            // then shows a typed city when the form is reopened with no stored State.
            client.setBillingCity(billingCityField.getText().trim());
            client.setBillingState(findState(billingCityField, billingStateField, billingCountryField));
            client.setShippingAddress(shippingAddressField.getText());
            client.setShippingZip(shippingZipField.getText());
            client.setShippingCity(shippingCityField.getText().trim());
            client.setShippingState(findState(shippingCityField, shippingStateField, shippingCountryField));
            client.setDetails(detailsArea.getText());
            // A client whose id is still 0 is created; any other client is updated.
            if (client.getId() == 0) {
                client.create();
            } else {
                client.update();
            }
            // saved is set only after the database call returns, and before dispose() releases the
            // modal caller.
            saved = true;
            dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
        }
    }

    /**
     * The client that was shown, or the one save() built. It is null for a new-client form that
     * never reached save().
     */
    public Client getClient() {
        return client;
    }

    /** "Add New" in a city field opens the city form; a city chosen fills its state and country */
    class CityListener extends java.awt.event.FocusAdapter implements AddNewActionListener {

        SBACPanelTextField cityField;
        JTextField stateField, countryField;

        /**
         * Registers itself for both Add New and focus-lost on the city field, and binds that field
         * to the state and country fields of the same block.
         */
        CityListener(SBACPanelTextField cityField, JTextField stateField, JTextField countryField) {
            this.cityField = cityField;
            this.stateField = stateField;
            this.countryField = countryField;
            cityField.setAddNewActionListener(this);
            cityField.addFocusListener(this);
        }

        @Override
        public void onAddNew(ActionEvent evt) {
            // The city form is modal over this dialog, so setVisible blocks until it closes; a
            // null result means nothing was stored.
            JDialogCityData jDialogCityData = new JDialogCityData(JDialogClientData.this, true, Common.connection);
            jDialogCityData.setVisible(true);
            if (jDialogCityData.getCreatedState() != null) {
                showState(jDialogCityData.getCreatedState(), null, cityField, stateField, countryField);
            }
        }

        @Override
        public void focusLost(java.awt.event.FocusEvent evt) {
            // Only a selected suggestion fills state and country. Typed text with no selection
            // leaves both fields as the user left them.
            AutosuggesterItem selected = cityField.getSbTextField().getSelectedItem();
            if (selected != null) {
                stateField.setText(((StateEntity) selected.getObj()).getState());
                countryField.setText(((StateEntity) selected.getObj()).getCountry());
            }
        }
    }

    // Variables declaration
    private JPanel formPanel;
    private JTextField nameField;
    private JTextField codeField;
    private JTextField contactField;
    private JTextField emailField;
    private JTextField phoneField;
    private JLabel billingLabel;
    private JLabel shippingLabel;
    private JTextField billingAddressField;
    private JTextField shippingAddressField;
    private JTextField billingZipField;
    private JTextField shippingZipField;
    private SBACPanelTextField billingCityField;
    private SBACPanelTextField shippingCityField;
    private JTextField billingStateField;
    private JTextField shippingStateField;
    private JTextField billingCountryField;
    private JTextField shippingCountryField;
    private JTextArea detailsArea;
    private JButton saveButton;
    // End of variables declaration
}
