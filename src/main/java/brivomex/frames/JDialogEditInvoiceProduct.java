/*
 * Dialog for one invoice or estimate line: the constructor copies the given product name,
 * description, quantity, price and tax into the form, and Save checks the numbers and the tax
 * before closing. The caller shows the dialog, then checks isModified and reads the getters.
 * Quantity, price and tax are held only after a successful Save, while the name and description
 * getters read the text fields live. The constructor dereferences quantity, price and tax, so none
 * of them may be null.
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

import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Edits one line of the invoice or estimate being issued; the caller reads the values back (nothing is stored here).
 */
public class JDialogEditInvoiceProduct extends JDialog {

    /**
     * Set only at the end of save, after every check passes; closing the window any other way
     * leaves it false.
     */
    private boolean modified = false;
    /**
     * This and the next two fields stay null until save succeeds; the constructor arguments of the
     * same names only seed the text fields and the tax selection.
     */
    private BigDecimal quantity;
    private BigDecimal price;
    private Tax tax;

    public JDialogEditInvoiceProduct(java.awt.Dialog parent, boolean modal, String productName, String description,
            BigDecimal quantity, BigDecimal price, Tax tax, int scale, String documentType) {
        super(parent, modal);
        initComponents();
        setTitle("Edit " + documentType + " Product / Service");
        productField.setText(productName);
        descriptionField.setText(description);
        SBSwingUtils.setDecimalFilter(quantityField, scale);
        SBSwingUtils.setDecimalFilter(priceField, scale);
        // toPlainString keeps exponent notation out of the field, e.g. a quantity of 1E+3 is shown
        // as 1000.
        quantityField.setText(quantity.toPlainString());
        priceField.setText(price.toPlainString());
        // The suggester item carries the Tax object itself, which save later casts back from
        // getObj; the label appends a percent sign to the tax name.
        taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    private void initComponents() {
        formPanel = new JPanel();
        productLabel = new JLabel();
        productField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        priceLabel = new JLabel();
        priceField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(new SBACTaxes(), false, false);
        saveButton = new JButton();

        // Closing through the window frame disposes the dialog without calling save, so the caller
        // then sees isModified as false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        formPanel.setBackground(new java.awt.Color(229, 235, 242));
        formPanel.setLayout(new GridBagLayout());

        productLabel.setText("Product / Service");
        // Rows 0 to 4 hold the label and field pairs; the Save button takes row 5.
        addRow(productLabel, productField, "tfProductService", 0);
        descriptionLabel.setText("Description");
        addRow(descriptionLabel, descriptionField, "tfDescription", 1);
        quantityLabel.setText("QTY");
        addRow(quantityLabel, quantityField, "tfQTY", 2);
        priceLabel.setText("Unit Price");
        addRow(priceLabel, priceField, "tfPrice", 3);
        taxLabel.setText("TAX");
        // The suggester panel is not a JTextField, so addRow gives it no column count; this
        // preferred size sets its width instead.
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

    /**
     * Puts the label in the first grid column of the given row and the field in column 1,
     * stretched horizontally; plain text fields get 20 columns.
     */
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
     * Checks the values as the line entry of the issue dialogs does, then closes
     */
    private void save() {
        try {
            // Empty text also fails here, because the BigDecimal constructor throws
            // NumberFormatException for it.
            quantity = new BigDecimal(quantityField.getText());
            // compareTo rather than equals, so a zero of any scale is rejected: "0.00" compares
            // equal to ZERO although equals would not. Throwing NumberFormatException sends zero
            // to the same message as unparsable text. Negative quantities pass.
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException e) {
            Messages.showErrorMessage(this, "Please supply a valid Quantity", "Error");
            return;
        }
        try {
            // Only a parse failure is rejected; a zero or negative unit price is accepted.
            price = new BigDecimal(priceField.getText());
        } catch (NumberFormatException e) {
            Messages.showErrorMessage(this, "Please supply a valid Unit Price", "Error");
            return;
        }
        AutosuggesterItem selectedTax = taxField.getSbTextField().getSelectedItem();
        // With nothing selected in the tax suggester, saving is blocked with a warning rather than
        // an error.
        if (selectedTax == null) {
            Messages.showWarningMessage(this, "Please select a tax!", "Warning");
            return;
        }
        // The cast relies on the selected item's object being a Tax, as the item built in the
        // constructor is.
        tax = (Tax) selectedTax.getObj();
        modified = true;
        // Disposing ends a modal setVisible call in the caller, which can then read the results.
        dispose();
    }

    public boolean isModified() {
        return modified;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Tax getTax() {
        return tax;
    }

    /**
     * Returns the current text whether or not save ran, so this value alone does not show whether
     * the edit was saved.
     */
    public String getProductName() {
        return productField.getText();
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    // Variables declaration
    private JPanel formPanel;
    private JLabel productLabel;
    private JTextField productField;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel quantityLabel;
    private JTextField quantityField;
    private JLabel priceLabel;
    private JTextField priceField;
    private JLabel taxLabel;
    private SBACPanelTextField taxField;
    private JButton saveButton;
    // End of variables declaration
}
