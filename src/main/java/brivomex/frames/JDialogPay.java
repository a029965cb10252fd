/*
 * Shows a dialog that records a payment against one invoice and marks that invoice as paid. The
 * constructor builds the form, pre-fills the amount with the outstanding balance (invoice total
 * minus payments already stored) and focuses that field. Pressing Pay parses the amount, asks for
 * confirmation on overpayment and rejects zero. It then stores a Payment, stores an InvoicePayment
 * linking it to the invoice, and sets the invoice's is_paid column through an ORMLite update. Only
 * when all three writes succeed does it set the modified flag that callers read through
 * isModified, and then dispose the dialog.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Payment;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.SBSwingUtils;

public class JDialogPay extends JDialog {

    /**
     * Defaults to the current date; it is added to payDatePanel by the constructor rather than by
     * initComponents, and onPayClicked reads the chosen date from it.
     */
    SBDatePicker datePicker = new SBDatePicker(new Date());
    /**
     * Assigned by the constructor after the form is built; supplies the id used for the payment
     * lookup and the update, and the total used for the balance.
     */
    Invoice invoice;
    /**
     * Stays false unless a Pay click completes every database write; Cancel and the window close
     * button leave it unchanged.
     */
    boolean modified = false;

    private JButton cancelButton;
    private JButton payButton;
    private JComboBox paymentTypeBox;
    private JLabel payDateLabel;
    private JLabel paymentTypeLabel;
    private JLabel amountPaidLabel;
    private JLabel notesLabel;
    private JLabel payInvoiceLabel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JPanel formPanel;
    private JPanel borderPanel;
    private JPanel payDatePanel;
    private JPanel headerPanel;
    private JScrollPane notesScrollPane;
    private JTextArea notesArea;
    private JTextField amountField;

    public JDialogPay(Dialog parent, boolean modal, Invoice invoice) {
        super(parent, modal);

        // Must run first: payDatePanel and amountField are created here, and the following lines
        // use them.
        initComponents();

        // Runs after the pack() at the end of initComponents, so the dialog already has its final
        // size when it is centred on the parent.
        setLocationRelativeTo(parent);

        payDatePanel.add(datePicker);
        this.invoice = invoice;

        SBSwingUtils.configureDialog(this);

        // Installed with a scale of 2, matching the two-place amount written into the field just
        // below.
        SBSwingUtils.setDecimalFilter(amountField, 2);

        // The balance is total minus what is already paid, rounded half-up to two places. For
        // example, a total of 150.00 with 100.00 paid pre-fills "50.00", and an invoice already
        // overpaid by 10 pre-fills "-10.00".
        BigDecimal sumPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId()),
                invoiceTotal = invoice.getTotalAll();

        amountField.setText(invoiceTotal.subtract(sumPaid).setScale(2, RoundingMode.HALF_UP).toString());

        // Selecting the pre-filled text lets the user type a new amount over it directly.
        amountField.requestFocus();
        amountField.selectAll();
    }

    /**
     * Builds nested panels, with mainPanel holding borderPanel, which holds formPanel. In
     * formPanel's grid, row 0 is the header and row 4 is the button bar, each spanning four
     * columns. Rows 1 to 3 pair labels in column 0 with inputs in column 1, and the notes area
     * sits in column 3 spanning those rows.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        borderPanel = new JPanel();
        formPanel = new JPanel();
        paymentTypeLabel = new JLabel();
        amountPaidLabel = new JLabel();
        paymentTypeBox = new JComboBox<>();
        amountField = new JTextField();
        notesLabel = new JLabel();
        notesScrollPane = new JScrollPane();
        notesArea = new JTextArea();
        payDateLabel = new JLabel();
        payDatePanel = new JPanel();
        headerPanel = new JPanel();
        payInvoiceLabel = new JLabel();
        buttonPanel = new JPanel();
        payButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Payment");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        formPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());

        paymentTypeLabel.setText("Payment Type");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(paymentTypeLabel, gridBagConstraints);

        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(amountPaidLabel, gridBagConstraints);

        // The chosen string is stored verbatim as the payment type; the first entry, Cash, is
        // selected by default, so a selection is always present.
        paymentTypeBox.setModel(new DefaultComboBoxModel<>(new String[] { "Cash", "Credit Card", "Check", "Bank Transfer", "Other" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(paymentTypeBox, gridBagConstraints);

        amountField.setName("tfAmount"); // NOI18N
        amountField.setMinimumSize(new Dimension(50, 20));
        amountField.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(amountField, gridBagConstraints);

        notesLabel.setText("Notes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(notesLabel, gridBagConstraints);

        notesScrollPane.setBorder(null);
        notesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        notesScrollPane.setPreferredSize(new Dimension(150, 50));

        notesArea.setColumns(30);
        notesArea.setFont(new Font("Tahoma", 0, 11));
        notesArea.setLineWrap(true);
        notesArea.setRows(3);
        notesArea.setWrapStyleWord(true);
        notesArea.setName("taNotes1");
        notesScrollPane.setViewportView(notesArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // Spanning three rows puts the notes area beside the payment type, amount and date rows
        // together.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(notesScrollPane, gridBagConstraints);

        payDateLabel.setText("Pay Date");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(payDateLabel, gridBagConstraints);

        payDatePanel.setMinimumSize(new Dimension(80, 20));
        payDatePanel.setName("tfData");
        // GridBagLayout adds ipadx to the component's size, so this panel is about 10 + 120 = 130
        // pixels wide rather than 10.
        payDatePanel.setPreferredSize(new Dimension(10, 20));
        // A horizontal BoxLayout lets the date picker added in the constructor fill the panel in a
        // single row.
        payDatePanel.setLayout( new BoxLayout(payDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(payDatePanel, gridBagConstraints);

        headerPanel.setBackground(new Color(253, 253, 253));
        headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(203, 209, 213)));
        headerPanel.setLayout(new GridBagLayout());

        payInvoiceLabel.setFont(new Font("Tahoma", 0, 12));
        payInvoiceLabel.setText("Pay Invoice");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(payInvoiceLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(headerPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is relative, so it is resolved against the process working directory; the
        // button label still shows if the image is absent.
        payButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        payButton.setText("Pay");
        payButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onPayClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(payButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancelClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        // Row 4 places the buttons below the notes area, which occupies rows 1 to 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        // Sizes the dialog to its components' preferred sizes; the constructor's centring depends
        // on this size.
        pack();
    }

    /**
     * Validates the entered amount, then performs three separate writes in order. Any write
     * failure shows its message, restores the cursor and returns, leaving earlier writes stored
     * and modified false.
     */
    private void onPayClicked(ActionEvent evt) {
        // Cleared first so that an aborted or failed attempt never reports a change.
        modified = false;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The paid sum is queried again at click time, so the checks use the payments stored now
        // rather than the value read when the dialog opened.
        BigDecimal sumPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId()),
                invoiceTotal = invoice.getTotalAll(),
                amount = BigDecimal.ZERO;

        // Text that does not parse, such as an empty field, leaves amount at zero. That value is
        // caught by the zero check below, unless the overpayment prompt fires first because the
        // invoice is already overpaid.
        try {
            amount = new BigDecimal(amountField.getText());
        } catch (Exception ex) {}

        // BigDecimal.compareTo returns -1 when the total is smaller than paid plus amount. For
        // example, a total of 100, 80 paid and 30 entered gives 100 < 110, so the user is asked to
        // confirm.
        if (invoiceTotal.compareTo(sumPaid.add(amount)) == -1) {
            if (Messages.askConfirmation(this, "<html>The total payment is greater than the invoiced amount!<br>Would you like to continue?", "Confirmation") != JOptionPane.YES_OPTION) {
                // Declining the prompt resets the field to the current balance and abandons the
                // payment without any write.
                amountField.setText(invoiceTotal.subtract(sumPaid).setScale(2, RoundingMode.HALF_UP).toString());
                amountField.requestFocus();
                amountField.selectAll();
                setCursor(null);
                return;
            }
        }

        // compareTo ignores scale, so "0", "0.0" and "0.00" are all rejected. Negative amounts
        // pass this check.
        if(amount.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
            amountField.setText(invoiceTotal.subtract(sumPaid).setScale(2, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();
            setCursor(null);
            return;
        }

        // The payment row is inserted before the InvoicePayment that references it.
        Payment payment = new Payment();

        payment.setAmount(amount);
        payment.setPayDate(datePicker.getDate());
        payment.setType(paymentTypeBox.getSelectedItem().toString());
        payment.setNote(notesArea.getText());
        try {
            payment.insert();
        } catch (Exception ex) {
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return;
        }

        InvoicePayment invPayment = new InvoicePayment();
        // The link carries the same amount as the payment, so the sum read through
        // InvoicePayment.sumPaid grows by this amount on later opens.
        invPayment.setAmount(amount);
        invPayment.setInvoice(invoice);
        invPayment.setPayment(payment);
        try {
            invPayment.insert();
        } catch (Exception ex) {
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return;
        }

        // A DAO is created on the shared connection for each click. The UpdateBuilder issues one
        // UPDATE that sets is_paid to true on the invoice row whose id matches, without loading
        // the entity first.
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_paid", true);
            updateBuilder.where().eq("id", invoice.getId());
            updateBuilder.update();
        } catch (Exception ex) {
            Messages.showErrorMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return;
        }
        setCursor(null);

        // Reached only after all three writes succeed; the caller reads this after the dialog is
        // disposed.
        modified = true;

        dispose();
    }

    /**
     * Closes without writing anything, so modified keeps whatever value it held.
     */
    private void onCancelClicked(ActionEvent evt) {
        dispose();
    }

    /**
     * Lets the opener decide whether to refresh its invoice data after the dialog closes.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * A value set here before Pay is pressed is overwritten at the start of onPayClicked.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

}
