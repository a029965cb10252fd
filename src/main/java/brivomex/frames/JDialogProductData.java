/*
 * Dialog that creates, edits or only displays one product / service. The constructor picks the
 * starting tax: the database default for a new product, the product's own tax otherwise. It fills
 * the fields from an existing product and, when not editable, locks the inputs and hides Save.
 * Save checks the name, price and tax and copies the form onto the product, creating one when none
 * was given. It inserts the product if its id is 0 and updates it otherwise, then sets saved and
 * closes. Callers read saved and product after the dialog closes.
 */
package brivomex.frames;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Adds a product / service, edits one or shows it read-only.
 */
public class JDialogProductData extends JDialog {

    /**
     * Becomes true only after insert or updateRecord returns without an exception.
     */
    public boolean saved = false;
    /**
     * A product passed in is changed in place by save; for a new entry this stays null until save
     * creates one.
     */
    public Product product;
    /**
     * Number of decimal places, used both for the price filter and for the displayed price.
     */
    int scale = 2;

    public JDialogProductData(java.awt.Dialog parent, boolean modal) {
        // Opens an empty, editable form for a new product.
        this(parent, modal, true, null);
    }

    public JDialogProductData(java.awt.Dialog parent, boolean modal, boolean editable, Product product) {
        super(parent, modal);
        this.product = product;
        initComponents();
        SBSwingUtils.setDecimalFilter(priceField, scale);
        taxField.setAddNewActionListener(new AddNewTaxListener());
        TaxEntity tax = null;
        try {
            // A failed lookup is printed and leaves tax null. The dialog still opens with no tax
            // selected, and save warns until one is picked.
            tax = product == null ? Tax.findDefaultTax(Common.connection.getConnection()) : product.getTax();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (tax != null) {
            // The item carries the tax object itself, and save casts getObj to TaxEntity when
            // storing it on the product.
            taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
        }
        if (product == null) {
            setTitle("New Product / Service");
        } else {
            setTitle(editable ? "Edit Product / Service" : "Product / Service");
            nameField.setText(product.getName());
            descriptionField.setText(product.getDescription());
            unitField.setText(product.getMeasuringUnit());
            // Rounds for display only, half up to two places, e.g. 12.345 shows as 12.35 and
            // 12.344 as 12.34. The product's stored price is unchanged until save writes the
            // parsed field value.
            priceField.setText(product.getPrice().setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString());
        }
        // With editable false the same form becomes read-only: the fields are locked, the tax
        // field is disabled and Save is hidden, so save cannot run.
        nameField.setEditable(editable);
        descriptionField.setEditable(editable);
        unitField.setEditable(editable);
        priceField.setEditable(editable);
        taxField.setEnabled(editable);
        saveButton.setVisible(editable);
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    private void initComponents() {
        formPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        unitLabel = new JLabel();
        unitField = new JTextField();
        priceLabel = new JLabel();
        priceField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(new SBACTaxes(), false, true);
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        formPanel.setBackground(new java.awt.Color(229, 235, 242));
        formPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Product / Service");
        addRow(nameLabel, nameField, "tfName", 0);
        descriptionLabel.setText("Description");
        addRow(descriptionLabel, descriptionField, "tfDescription", 1);
        unitLabel.setText("Measuring Unit");
        addRow(unitLabel, unitField, "tfUnit", 2);
        priceLabel.setText("Unit Price");
        addRow(priceLabel, priceField, "tfPrice", 3);
        taxLabel.setText("TAX");
        taxField.setPreferredSize(new java.awt.Dimension(220, 20));
        addRow(taxLabel, taxField, "tfTax", 4);

        saveButton.setText("Save");
        saveButton.setName("bSave"); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save();
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(saveButton, gridBagConstraints);

        getContentPane().add(formPanel, new GridBagConstraints());
        pack();
    }

    private void addRow(JLabel label, java.awt.Component field, String name, int row) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(label, gridBagConstraints);
        if (field instanceof JTextField) {
            ((JTextField) field).setColumns(20);
        }
        field.setName(name);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(field, gridBagConstraints);
    }

    /**
     * Stores the product; the name, a valid price and a tax are required
     */
    private void save() {
        // Only an all-blank name is rejected; the name is stored trimmed below.
        if (nameField.getText().trim().isEmpty()) {
            Messages.showErrorMessage(this, "Please provide a Product / Service name", "Error");
            return;
        }
        BigDecimal price;
        try {
            // Only a parse failure is rejected; zero and negative prices pass.
            price = new BigDecimal(priceField.getText());
        } catch (NumberFormatException e) {
            Messages.showErrorMessage(this, "Please supply a valid Unit Price", "Error");
            return;
        }
        AutosuggesterItem selectedTax = taxField.getSbTextField().getSelectedItem();
        if (selectedTax == null) {
            Messages.showWarningMessage(this, "Please select a tax!", "Warning");
            return;
        }
        try {
            // The product is created only after every check passes, so a rejected form never puts
            // a new object in the field.
            if (product == null) {
                product = new Product();
            }
            // The setters run before the database call, so if insert or update throws, the product
            // already holds the form values while saved stays false.
            product.setName(nameField.getText().trim());
            product.setDescription(descriptionField.getText());
            product.setMeasuringUnit(unitField.getText());
            product.setPrice(price);
            product.setTax((TaxEntity) selectedTax.getObj());
            // An id of 0 marks a record not yet stored, which is inserted with the deleted flag
            // set to "n"; any other id is updated.
            if (product.getId() == 0) {
                product.setDeleted("n");
                product.insert();
            } else {
                product.updateRecord();
            }
            saved = true;
            dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
        }
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Handles the tax field's add-new action. JDialogTaxes is shown modally, so addedTax is read
     * only after it closes. A null there means nothing was added, and the current selection stays.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogProductData.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.addedTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        }
    }

    // Variables declaration
    private JPanel formPanel;
    private JLabel nameLabel;
    private JTextField nameField;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel unitLabel;
    private JTextField unitField;
    private JLabel priceLabel;
    private JTextField priceField;
    private JLabel taxLabel;
    private SBACPanelTextField taxField;
    private JButton saveButton;
    // End of variables declaration
}
