/*
 * A Swing dialog for composing an invoice and sending it to a report preview. The invoice can
 * start blank, be seeded from an estimate, or be loaded from a saved invoice for editing. Line
 * items live in the records list, which the inner table model returns as its data, so every add,
 * edit or delete changes that list and then calls recalculateTotals; that call rebuilds the
 * subtotal, the per-tax breakdown and the total, and stores subtotal and totalTax for later use.
 * Client, product and tax inputs are autosuggest fields whose add and delete callbacks are inner
 * listener classes, and the dialog observes the client field to show or hide its edit icon.
 * previewInvoice checks the form, copies client data, line items and an optional payment into a
 * new Invoice, and hands it to ReportGenerator; the dialog closes only when that preview is
 * finalized. Every constructor runs initComponents before setupDialog, because setup moves and
 * configures the components that call creates.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.records.InvoiceProductRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

public class JDialogIssueInvoice extends javax.swing.JDialog implements Observer {

    /**
     * Created in setupDialog rather than initComponents, and added to issueDatePanel there.
     * updateDueDate reads this date as the base for Net terms. previewInvoice uses it both as the
     * invoice issue date and as the date of any payment it attaches.
     */
    SBDatePicker issueDatePicker;
    /**
     * Set by updateDueDate from the selected payment term, or by loadInvoice from a saved invoice.
     * It holds null after "Due On The Specified Date" is chosen until the user picks a date.
     * previewInvoice copies whatever it holds onto the invoice.
     */
    SBDatePicker dueDatePicker;
    /**
     * Line items in table order. ProductsTableModel.getData returns this same list, so a row
     * reaches the table by being added here and then announced with a row-insert event. Every
     * entry is cast to InvoiceProductRecord elsewhere, so no other Record type may be stored here.
     */
    ArrayList<Record> records = new ArrayList<Record>();
    /**
     * The string is passed to the autosuggester constructor as an extra query condition. The
     * client and product suggesters are built with it; the tax suggester is built without one.
     */
    SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    SBACTaxes taxesAutosuggester = new SBACTaxes();
    /**
     * The dialog itself, assigned in setupDialog. Inner classes and anonymous listeners use it as
     * the owner of the child dialogs they open.
     */
    JDialogIssueInvoice thisDialog;
    public Invoice invoice;
    /**
     * Decimal places for every rounding, for the input filters and for the totals shown. With 2, a
     * quantity of 3 at 19.99 gives 59.97.
     */
    int scale = 2;
    /**
     * The tooltip initial delay remembered while a help icon has forced the delay to 0; 0 means
     * nothing has been saved yet.
     */
    int savedToolTipDelay = 0;
    CompanyDetails companyDetails = null;
    /**
     * Sum of the line values before tax. It is rebuilt by every recalculateTotals call and read by
     * previewInvoice. It is null until the first recalculation, which setupDialog always performs.
     */
    private BigDecimal subtotal;
    /**
     * Sum of the line tax values, including rows whose tax is left out of the visible breakdown.
     */
    private BigDecimal totalTax;
    /**
     * Set only by the estimate constructor and copied onto the previewed invoice; it stays null
     * for new and edited invoices.
     */
    Estimate estimate = null;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * The saved invoice handed to loadInvoice. The rest of the dialog works from invoiceId and
     * originalNumber, which loadInvoice sets alongside it.
     */
    Invoice originalInvoice = null;
    /**
     * Id of the loaded invoice, or 0 for a new one. isEdit tests it, and previewInvoice stores it
     * on the new invoice as the former id.
     */
    Integer invoiceId = 0;
    /**
     * Number of the loaded invoice. previewInvoice warns about a duplicate number only when the
     * typed number differs from this value, so saving an edited invoice again under its own number
     * raises no warning.
     */
    String originalNumber = "invoice";
    /**
     * Read at the end of setupDialog from Invoice.hasMostlyPoNumbers. When true, leaving the
     * client field moves focus to the P.O. number instead of the product field.
     */
    boolean poNumberEnabled=false;
    /**
     * How many payments are already stored for the loaded invoice; 0 for a new one. At 0 the
     * amount paid follows the total. At 1 the stored payment is shown and can be replaced. Above 1
     * the payment inputs are read-only and previewInvoice attaches no new payment.
     */
    Integer paymentCount=0;
    /**
     * The last invoice built by previewInvoice, which the caller can read after the dialog closes.
     * onWindowClosing resets it to null.
     */
    public Invoice previewInvoice = null;

    /**
     * Blank new invoice. initComponents builds the widgets, then setupDialog moves some of them
     * and fills in defaults: the suggested number, the default tax, the payment term and the due
     * date.
     */
    public JDialogIssueInvoice(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
    }

    /**
     * Same steps as the Frame-owned constructor, with a dialog as owner.
     */
    public JDialogIssueInvoice(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
    }
    
    /**
     * Starts a new invoice prefilled from an estimate. The estimate's client is selected, each
     * estimate line becomes a row, and the notes and P.O. number are copied. The invoice number
     * stays the suggested one, because loadInvoice is not called on this path.
     */
    public JDialogIssueInvoice(Dialog parent, boolean modal, Estimate estimate) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        this.estimate = estimate;
        
        // The client is wrapped in Client because that is the type the autosuggester item must
        // carry; previewInvoice and updateClientAddress cast the item object back to Client.
        Client client = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());
        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        for (EstimateProductEntity item : estimateProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());
            // Line value and tax are recomputed from quantity and price rather than copied from
            // the estimate. Example: 3 × 19.99 = 59.97; at a 19% tax, 59.97 × 19 / 100 = 11.3943,
            // which rounds half-up to 11.39. Dividing by 100 always gives a finite decimal, so
            // divide without a rounding mode cannot throw here.
            BigDecimal value = quantity.multiply(price).setScale(scale, RoundingMode.HALF_UP);
            BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            taxValue = taxValue.setScale(scale, RoundingMode.HALF_UP);
            // Quantity and price are rounded only after the value is computed, so the value uses
            // the unrounded inputs. The quantity is stored in the record as text.
            quantity = quantity.setScale(scale, RoundingMode.HALF_UP);
            price = price.setScale(scale, RoundingMode.HALF_UP);
            value = value.setScale(scale, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), price, value, taxValue, tax));
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // The record is already in the list, so the new row is the model's last index. The
            // event makes the table show the row before the totals are rebuilt.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            recalculateTotals();
        }
        invoiceNotesArea.setText(estimate.getEstimateNotes());
        internalNotesArea.setText(estimate.getInternalNotes());
        poNumberField.setText(estimate.getPoNumber());
        // Called without an event to run the same follow-up as a real focus loss: focus moves on,
        // and the ship-to label is filled for the preselected client.
        onClientFocusLost(null);
    }

    /**
     * Opens a saved invoice for editing. updatePaymentFields must run after loadInvoice, because
     * setSelected on the paid checkbox fires no action event, so the checkbox listener would not
     * show or hide the payment inputs.
     */
    public JDialogIssueInvoice(Dialog parent, boolean modal, Invoice invoice) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        loadInvoice(invoice);
        updatePaymentFields();
        
    }

    /**
     * Frame-owned form of the editing constructor; the steps and their order are the same.
     */
    public JDialogIssueInvoice(Frame parent, boolean modal, Invoice invoice) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        loadInvoice(invoice);
        updatePaymentFields();
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        notesPanel = new javax.swing.JPanel();
        invoiceNotesLabel = new javax.swing.JLabel();
        privateNotesLabel = new javax.swing.JLabel();
        previewButton = new javax.swing.JButton();
        invoiceNotesScroll = new javax.swing.JScrollPane();
        invoiceNotesArea = new javax.swing.JTextArea();
        internalNotesScroll = new javax.swing.JScrollPane();
        internalNotesArea = new javax.swing.JTextArea();
        noResultsPanel = new brivomex.swingutils.JPanelNoResults();
        invoiceDataPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        headerPanel = new javax.swing.JPanel();
        clientPanel = new javax.swing.JPanel();
        clientLabel = new javax.swing.JLabel();
        // The client, product and tax fields are built around the suggesters created in the field
        // initializers. Java runs field initializers before the constructor body, so those
        // suggesters already exist when this line executes.
        clientField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(clientsAutosuggester,true,true);
        shipToLabel = new javax.swing.JLabel();
        editClientLabel = new javax.swing.JLabel();
        clientSpacerLeft = new javax.swing.Box.Filler(new java.awt.Dimension(0, 65), new java.awt.Dimension(0, 65), new java.awt.Dimension(0, 65));
        clientSpacerRight = new javax.swing.Box.Filler(new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0));
        invoiceNumberPanel = new javax.swing.JPanel();
        invoiceNumberLabel = new javax.swing.JLabel();
        poNumberLabel = new javax.swing.JLabel();
        invoiceNumberField = new javax.swing.JTextField();
        poNumberField = new javax.swing.JTextField();
        invoiceNumberHelpLabel = new javax.swing.JLabel();
        poNumberHelpLabel = new javax.swing.JLabel();
        datesPanel = new javax.swing.JPanel();
        issueDateLabel = new javax.swing.JLabel();
        issueDatePanel = new javax.swing.JPanel();
        paymentTermsLabel = new javax.swing.JLabel();
        paymentTermsComboBox = new javax.swing.JComboBox();
        dueDateLabel = new javax.swing.JLabel();
        dueDatePanel = new javax.swing.JPanel();
        productEntryPanel = new javax.swing.JPanel();
        productServiceLabel = new javax.swing.JLabel();
        productField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(productsAutosuggester,true,true);
        quantityField = new javax.swing.JTextField();
        quantityLabel = new javax.swing.JLabel();
        unitPriceLabel = new javax.swing.JLabel();
        unitPriceField = new javax.swing.JTextField();
        taxLabel = new javax.swing.JLabel();
        taxField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(taxesAutosuggester,false,true);
        addProductButton = new javax.swing.JButton();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        productsSeparator = new javax.swing.JSeparator();
        bottomPanel = new javax.swing.JPanel();
        totalsPanel = new javax.swing.JPanel();
        totalsSeparator = new javax.swing.JSeparator();
        taxesLabel = new javax.swing.JLabel();
        valuesLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        totalValueLabel = new javax.swing.JLabel();
        totalsSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0));
        paymentPanel = new javax.swing.JPanel();
        paymentTypeLabel = new javax.swing.JLabel();
        amountPaidLabel = new javax.swing.JLabel();
        paymentTypeComboBox = new javax.swing.JComboBox();
        amountPaidField = new javax.swing.JTextField();
        notesLabel = new javax.swing.JLabel();
        paymentNotesScroll = new javax.swing.JScrollPane();
        paymentNotesArea = new javax.swing.JTextArea();
        markPaidCheckBox = new javax.swing.JCheckBox();
        paymentSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70));
        payPalPanel = new javax.swing.JPanel();
        payPalEmailField = new javax.swing.JTextField();
        payPalCheckBox = new javax.swing.JCheckBox();
        payPalHelpLabel = new javax.swing.JLabel();
        productsPanel = new javax.swing.JPanel();
        // The model has to be installed before EditDeleteButtonCell is attached. Its column index
        // is taken from getColumnCount()-1, which is 7 only once ProductsTableModel, with its
        // eight column names, is in place.
        productsTable = new ProductsTable();
        productsTable.setModel(new ProductsTableModel());
        new EditDeleteButtonCell((SBJTable) productsTable,productsTable.getColumnCount()-1,1,true);
        invoiceDataHeaderPanel = new javax.swing.JPanel();
        invoiceDataLabel = new javax.swing.JLabel();

        // Closing disposes the dialog unless onWindowClosing switches the close operation to
        // DO_NOTHING_ON_CLOSE for that one attempt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Invoice");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        notesPanel.setBackground(new java.awt.Color(229, 235, 242));
        notesPanel.setLayout(new java.awt.GridBagLayout());

        invoiceNotesLabel.setText("Invoice Notes");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(invoiceNotesLabel, gridBagConstraints);

        privateNotesLabel.setText("Private Notes");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesLabel, gridBagConstraints);

        previewButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        previewButton.setForeground(new java.awt.Color(35, 130, 165));
        previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png")); // NOI18N
        previewButton.setText("Preview Invoice");
        previewButton.setName("bPreview"); // NOI18N
        previewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewInvoice(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(previewButton, gridBagConstraints);

        invoiceNotesScroll.setBorder(null);
        invoiceNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        invoiceNotesArea.setColumns(30);
        invoiceNotesArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        invoiceNotesArea.setLineWrap(true);
        invoiceNotesArea.setRows(5);
        invoiceNotesArea.setWrapStyleWord(true);
        invoiceNotesArea.setName("taNotes1"); // NOI18N
        invoiceNotesScroll.setViewportView(invoiceNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(invoiceNotesScroll, gridBagConstraints);

        internalNotesScroll.setBorder(null);
        internalNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        internalNotesArea.setColumns(30);
        internalNotesArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        internalNotesArea.setLineWrap(true);
        internalNotesArea.setRows(5);
        internalNotesArea.setWrapStyleWord(true);
        internalNotesArea.setName("taNotes2"); // NOI18N
        internalNotesScroll.setViewportView(internalNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(internalNotesScroll, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 16, 15, 16);
        mainPanel.add(notesPanel, gridBagConstraints);

        // noResultsPanel sits here only until setupDialog adds it to productsPanel. Adding a
        // component to a second container removes it from the first.
        mainPanel.add(noResultsPanel, new java.awt.GridBagConstraints());

        invoiceDataPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        invoiceDataPanel.setLayout(new java.awt.GridBagLayout());

        contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(195, 210, 219)));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setLayout(new java.awt.GridBagLayout());

        clientPanel.setLayout(new java.awt.GridBagLayout());

        clientLabel.setText("Client");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(clientLabel, gridBagConstraints);

        clientField.setName("tfClient"); // NOI18N
        clientField.setPreferredSize(new java.awt.Dimension(200, 20));
        clientField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onClientFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(clientField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(shipToLabel, gridBagConstraints);

        editClientLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/Pencil.png")); // NOI18N
        editClientLabel.setToolTipText("Edit client");
        editClientLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        editClientLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onEditClientClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(editClientLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientSpacerLeft, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientSpacerRight, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headerPanel.add(clientPanel, gridBagConstraints);

        invoiceNumberPanel.setLayout(new java.awt.GridBagLayout());

        invoiceNumberLabel.setText("Invoice Number");
        invoiceNumberLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(invoiceNumberLabel, gridBagConstraints);

        poNumberLabel.setText("P.O. Number");
        poNumberLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(poNumberLabel, gridBagConstraints);

        invoiceNumberField.setName("tfNumber"); // NOI18N
        invoiceNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(invoiceNumberField, gridBagConstraints);

        poNumberField.setName("tfNumber"); // NOI18N
        poNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(poNumberField, gridBagConstraints);

        invoiceNumberHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        invoiceNumberHelpLabel.setToolTipText("You may change the suggested invoice number according to your preferences");
        invoiceNumberHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        invoiceNumberHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onInvoiceNumberHelpEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onInvoiceNumberHelpExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(invoiceNumberHelpLabel, gridBagConstraints);

        poNumberHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        poNumberHelpLabel.setToolTipText("The Purchase Order Number entered here will appear on your invoice");
        poNumberHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        poNumberHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPoHelpEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPoHelpExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(poNumberHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        headerPanel.add(invoiceNumberPanel, gridBagConstraints);

        datesPanel.setLayout(new java.awt.GridBagLayout());

        issueDateLabel.setText("Issue Date");
        issueDateLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDateLabel, gridBagConstraints);

        issueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        issueDatePanel.setName("tfData"); // NOI18N
        issueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        issueDatePanel.setLayout(new javax.swing.BoxLayout(issueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDatePanel, gridBagConstraints);

        paymentTermsLabel.setText("Payment Terms");
        paymentTermsLabel.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        paymentTermsLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPayTermsEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPayTermsExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsLabel, gridBagConstraints);

        // updateDueDate reads these strings. Entries starting with "Net " supply their number of
        // days, and the other two are matched by their text, so renaming an entry changes how the
        // due date is computed.
        paymentTermsComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Net 10", "Net 15", "Net 30", "Net 45", "Net 60", "Net 90", "Due On Receipt", "Due On The Specified Date" }));
        paymentTermsComboBox.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsComboBox.setBorder(null);
        paymentTermsComboBox.setPreferredSize(new java.awt.Dimension(174, 20));
        paymentTermsComboBox.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPayTermComboEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPayTermComboExited(evt);
            }
        });
        // Item listeners receive a DESELECTED and a SELECTED event for each change;
        // onPayTermChanged acts only on the SELECTED one.
        paymentTermsComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPayTermChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsComboBox, gridBagConstraints);

        dueDateLabel.setText("Due Date");
        dueDateLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(dueDateLabel, gridBagConstraints);

        dueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        dueDatePanel.setName("tfData"); // NOI18N
        dueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        dueDatePanel.setLayout(new javax.swing.BoxLayout(dueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(dueDatePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        headerPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        contentPanel.add(headerPanel, gridBagConstraints);

        productEntryPanel.setLayout(new java.awt.GridBagLayout());

        productServiceLabel.setText("Product / Service");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productServiceLabel, gridBagConstraints);

        productField.setName("tfProductService"); // NOI18N
        productField.setPreferredSize(new java.awt.Dimension(250, 20));
        productField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productField, gridBagConstraints);

        quantityField.setMinimumSize(new java.awt.Dimension(100, 20));
        quantityField.setName("tfQTY"); // NOI18N
        quantityField.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityField, gridBagConstraints);

        quantityLabel.setText("QTY");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit Price");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(unitPriceLabel, gridBagConstraints);

        unitPriceField.setMinimumSize(new java.awt.Dimension(100, 20));
        unitPriceField.setName("tfPrice"); // NOI18N
        unitPriceField.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(unitPriceField, gridBagConstraints);

        taxLabel.setText("TAX");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(taxLabel, gridBagConstraints);

        taxField.setMinimumSize(new java.awt.Dimension(100, 20));
        taxField.setName("tfTax"); // NOI18N
        taxField.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(taxField, gridBagConstraints);

        addProductButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        addProductButton.setText("ADD");
        addProductButton.setName("bAdd"); // NOI18N
        addProductButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addProduct(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(addProductButton, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new java.awt.Dimension(200, 20));
        descriptionField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        contentPanel.add(productEntryPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        contentPanel.add(productsSeparator, gridBagConstraints);

        bottomPanel.setLayout(new java.awt.GridBagLayout());

        totalsPanel.setLayout(new java.awt.GridBagLayout());

        totalsSeparator.setPreferredSize(new java.awt.Dimension(300, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        totalsPanel.add(totalsSeparator, gridBagConstraints);

        taxesLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        totalsPanel.add(taxesLabel, gridBagConstraints);

        valuesLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 10);
        totalsPanel.add(valuesLabel, gridBagConstraints);

        totalLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        totalLabel.setForeground(new java.awt.Color(35, 130, 165));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 5);
        totalsPanel.add(totalLabel, gridBagConstraints);

        totalValueLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        totalValueLabel.setForeground(new java.awt.Color(35, 130, 165));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 10);
        totalsPanel.add(totalValueLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        totalsPanel.add(totalsSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        bottomPanel.add(totalsPanel, gridBagConstraints);

        paymentPanel.setLayout(new java.awt.GridBagLayout());

        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeLabel, gridBagConstraints);

        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(amountPaidLabel, gridBagConstraints);

        // previewInvoice stores the chosen text as the payment type, and loadInvoice selects a
        // stored type by its text. These strings must therefore match what has been saved before.
        paymentTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Cash", "Credit Card", "Check", "Bank Transfer", "Other" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeComboBox, gridBagConstraints);

        amountPaidField.setMinimumSize(new java.awt.Dimension(50, 20));
        amountPaidField.setPreferredSize(new java.awt.Dimension(75, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(amountPaidField, gridBagConstraints);

        notesLabel.setText("Notes");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(notesLabel, gridBagConstraints);

        paymentNotesScroll.setBorder(null);
        paymentNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        paymentNotesScroll.setPreferredSize(new java.awt.Dimension(150, 50));

        paymentNotesArea.setColumns(30);
        paymentNotesArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        paymentNotesArea.setLineWrap(true);
        paymentNotesArea.setRows(3);
        paymentNotesArea.setWrapStyleWord(true);
        paymentNotesArea.setName("taNotes1"); // NOI18N
        paymentNotesScroll.setViewportView(paymentNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentNotesScroll, gridBagConstraints);

        markPaidCheckBox.setText("Mark Invoice Paid");
        markPaidCheckBox.setName("cbIsPaid"); // NOI18N
        // Only user clicks reach this listener. Code that calls setSelected on this checkbox must
        // call updatePaymentFields itself.
        markPaidCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onMarkPaidChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(markPaidCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        paymentPanel.add(paymentSpacer, gridBagConstraints);

        payPalPanel.setLayout(new java.awt.GridBagLayout());

        payPalEmailField.setMinimumSize(new java.awt.Dimension(215, 20));
        payPalEmailField.setPreferredSize(new java.awt.Dimension(215, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        payPalPanel.add(payPalEmailField, gridBagConstraints);

        payPalCheckBox.setText("Get Paid Online (PayPal)");
        payPalCheckBox.setName("cbIsPaid"); // NOI18N
        payPalCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPayPalToggled(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        payPalPanel.add(payPalCheckBox, gridBagConstraints);

        payPalHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        payPalHelpLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
        payPalHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        payPalHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPayPalHelpEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPayPalHelpExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        payPalPanel.add(payPalHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        paymentPanel.add(payPalPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        bottomPanel.add(paymentPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        contentPanel.add(bottomPanel, gridBagConstraints);

        productsPanel.setMaximumSize(new java.awt.Dimension(0, 500));
        productsPanel.setLayout(new javax.swing.BoxLayout(productsPanel, javax.swing.BoxLayout.Y_AXIS));

        productsTable.setName("tTableProducts"); // NOI18N
        // First placement of the table. setupDialog adds it again after the header and the
        // empty-state panel so that the three appear in that order.
        productsPanel.add(productsTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(productsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        invoiceDataPanel.add(contentPanel, gridBagConstraints);

        invoiceDataHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        invoiceDataHeaderPanel.setLayout(new java.awt.GridBagLayout());

        invoiceDataLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        invoiceDataLabel.setText("Invoice Data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceDataHeaderPanel.add(invoiceDataLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        invoiceDataPanel.add(invoiceDataHeaderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
        mainPanel.add(invoiceDataPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        pack();
    }

    /**
     * Finishes construction, and the order of steps matters. The content pane is wrapped in a
     * scroll pane, the date pickers and empty-state panel are installed, sizes are chosen, and
     * then data is loaded from the database and the configuration. Company details load before
     * recalculateTotals because the total label includes currencySymbol. The payment term is
     * selected before updateDueDate so that the due date follows it.
     */
    private void setupDialog(Component parent) {
        taxesLabel.setFont(new Font("FreeSerif", 0, 0));
        valuesLabel.setFont(new Font("FreeSerif", 0, 0));
        totalLabel.setFont(new Font("FreeSerif", Font.BOLD, 0));
        totalValueLabel.setFont(new Font("FreeSerif", Font.BOLD, 0));
        thisDialog = this;
        // Row heights depend on multi-line cell content, so they are recomputed after every model
        // change. invokeLater defers this until the table has finished handling the same event.
        productsTable.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
                    }
                });
            }
        });
        // The GridBag content pane built in initComponents becomes the view of a scroll pane, so
        // the whole form can scroll on small screens.
        JPanel pmain = (JPanel) getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);
        editClientLabel.setVisible(false);
        // The client field's text field notifies this dialog through update(), which shows or
        // hides the edit icon.
        clientField.getSbTextField().addObserver(this);
        clientField.setAlertIfNoMatch(true);
        // The issue date starts today and the due date 14 days later. updateDueDate, called
        // further down, replaces the due date using the configured term.
        Calendar calendar = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 14);
        dueDatePicker = new SBDatePicker(calendar.getTime());
        issueDatePanel.add(issueDatePicker);
        dueDatePanel.add(dueDatePicker);
        SBSwingUtils.configureTextArea(invoiceNotesArea);
        SBSwingUtils.configureTextArea(internalNotesArea);
        noResultsPanel.setLabel("You haven't added any product/service to this invoice yet.");
        noResultsPanel.setIcon(null);
        // Adding the three components in this order leaves productsPanel with column header,
        // empty-state panel, then table, because each add moves a component out of the container
        // it was in.
        productsPanel.add(productsTable.getTableHeader());
        productsPanel.add(noResultsPanel);
        productsPanel.add(productsTable);
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Popup height cap: a screen exactly 768 pixels high gives 350. Any other height below
        // 1024 gives half the screen height, so 900 gives 450. At 1024 or more, the fields keep
        // their own limit.
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Dialog width: a 1024-wide screen gives 1000, anything wider than 1280 gives 1088, and
        // all other widths give 80%, so 1280 gives 1024. The height is always 95% of the screen,
        // so 800 gives 760.
        if (dim.width == 1024) {
            setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        // pack applies the preferred size just set, before the dialog is centred on its parent.
        pack();
        SBSwingUtils.configureDialog(this);
        // The form starts with no rows, so the empty-state panel stays visible until a
        // recalculation finds rows.
        setResultsVisible(false);
        setLocationRelativeTo(parent);
        loadSuggestedNumber();
        invoiceNotesScroll.getVerticalScrollBar().setUnitIncrement(30);
        internalNotesScroll.getVerticalScrollBar().setUnitIncrement(30);
        // A default tax, when one is found, is preselected so a line can be added without picking
        // a tax. A failure is only printed and the tax field stays empty; addProduct then refuses
        // lines until a tax is chosen.
        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         loadCompanyDetails();
         // Unit price, quantity and amount paid accept decimals with at most scale places.
         SBSwingUtils.setDecimalFilter(unitPriceField,scale);
         SBSwingUtils.setDecimalFilter(quantityField,scale);
         SBSwingUtils.setDecimalFilter(amountPaidField,scale);
         recalculateTotals();
         // The stored due text from Invoice.getDueText is selected first, and updateDueDate then
         // derives the due date from the issue date. If the selection changes the item,
         // onPayTermChanged also runs.
         paymentTermsComboBox.setSelectedItem(Invoice.getDueText(Common.connection));
         updateDueDate();
         updatePaymentFields();
         new Placeholder("Please add here your PayPal email",payPalEmailField);
         updatePayPalVisibility();
         
         // Read last, but still before the estimate and edit constructors call onClientFocusLost,
         // so those calls already see the setting.
         poNumberEnabled=Invoice.hasMostlyPoNumbers(Common.connection);
    }
    
    /**
     * Loads the latest company details. On a DAO or SQL error the error is printed and
     * companyDetails stays null; that gives an empty currency symbol here and makes previewInvoice
     * stop with an error.
     */
    private void loadCompanyDetails()
    {
        try {
            this.companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if(companyDetails!=null)
        {
            this.currencySymbol=companyDetails.getCurrency().getSymbol();
        }
        else
        {
            currencySymbol="";
        }
    }

    /**
     * Suggests the next invoice number: one more than the largest non-deleted invoice number when
     * cast to an integer. If 41 is the highest, 42 is entered and the help tooltip says the last
     * number is 41. With no invoices the query returns 0, so 1 is suggested and the general
     * tooltip is kept. SQL errors are printed and leave the field empty.
     */
    private void loadSuggestedNumber() {
        try {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String[]> qr;
            qr = invoiceDao.queryRaw("SELECT ifnull(max(CAST(number as integer)), 0) from invoices WHERE deleted='n'", new String[]{});
            int max = 0;
            // A value that cannot be parsed is skipped, which leaves max at 0 when it is the only
            // row.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                } catch (Exception e) {
                }
            }
            Integer suggestedNumber = max + 1;
            invoiceNumberField.setText(suggestedNumber.toString());
            if (suggestedNumber == 1) {
                invoiceNumberHelpLabel.setToolTipText("You may change the suggested invoice number according to your preferences");
            } else {
                invoiceNumberHelpLabel.setToolTipText("Your last invoice number is " + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Refills the pay-online email that previewInvoice remembered under last_mail.
        String mail=Common.config.getValue("last_mail");
        if(!mail.isEmpty())
        {
            payPalEmailField.setText(mail);
        }
    }

    

    /**
     * Checks the entry row and appends it as a line item. The product text must not be blank, the
     * quantity must parse and be non-zero, the price must parse (zero is allowed), and a tax must
     * be selected from the suggestions. On success the inputs are cleared and focus returns to the
     * product field for the next line. DAO and SQL errors are only printed.
     */
    private void addProduct(java.awt.event.ActionEvent evt) {
        try {
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your invoice", "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                // compareTo is used instead of equals so that 0, 0.0 and 0.00 all count as zero.
                // Throwing here reuses the invalid-quantity message.
                if(quantity.compareTo(BigDecimal.ZERO)==0)
                {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException e) {
                Messages.showErrorMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException e) {
                Messages.showErrorMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            // The product is looked up by the typed name, so a line matches a stored product even
            // when it was typed rather than picked. null means the name is unknown.
            ProductEntity pe = Product.findByName(Common.connection.getConnection(),productField.getText());
            Product product = pe == null ? null : new Product(pe);
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if(selectedItem==null)
            {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                return;
            }
            Tax tax = new Tax((TaxEntity) selectedItem.getObj());
            // An unknown name becomes a new Product built from the entry. Whether it is kept is
            // recorded in its deleted flag: "n" to keep it, "y" otherwise, following the
            // save_products setting. When ask_products is "true" the user is asked first, and the
            // answer becomes the new save_products value.
            if (product == null) {
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                if (Common.config.getValue("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck questionDialog = new JDialogQuestionMessageWithCheck(thisDialog, "Would you like to save this product/service to the database?", "ask_products");
                    questionDialog.setVisible(true);
                    Common.config.setValue("save_products", questionDialog.getChoice() ? "true" : "false");
                }
                product.setDeleted(Common.config.getValue("save_products").equals("true") ? "n" : "y");
                       
            }
            // The typed description replaces the product's own description for this line, even
            // when the product already exists.
            product.setDescription(descriptionField.getText());

            BigDecimal value = quantity.multiply(price).setScale(scale, RoundingMode.HALF_UP);
            BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            taxValue = taxValue.setScale(scale, RoundingMode.HALF_UP);
            quantity = quantity.setScale(scale, RoundingMode.HALF_UP);
            price = price.setScale(scale, RoundingMode.HALF_UP);
            value = value.setScale(scale, RoundingMode.HALF_UP);

            // The record stores the product id. DeleteProductListener compares against it to block
            // deleting a product that is on this invoice.
            records.add(new InvoiceProductRecord(product.getId(), product, product.getName(), product.getDescription(), quantity.toString(), price, value, taxValue, tax));

            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            recalculateTotals();
            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");
            productField.getSbTextField().requestFocus();
        } catch (SBDaoException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the form, builds an Invoice from it and opens the report preview. Every early exit
     * clears the wait cursor, so any new exit path must do the same. The dialog is disposed only
     * when the preview reports it was finalized, and a fresh dialog for the next invoice can
     * follow.
     */
    private void previewInvoice(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The email is remembered before any check runs, so it is saved even when a check stops
        // the preview.
        Common.config.setValue("last_mail", payPalEmailField.getText());
        try {
            // For a new dialog originalNumber is "invoice", so any existing invoice with the typed
            // number triggers the question. When editing, keeping the invoice's own number does
            // not.
            if (Invoice.findByNumber(Common.connection.getConnection(),invoiceNumberField.getText()) != null
                    &&!originalNumber.equals(invoiceNumberField.getText())) {
                if (Messages.askConfirmation(this, "You have already created an invoice with the same number. Would you like to continue?", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }
            // The two date-order questions exclude each other. The second check runs only when the
            // first found no conflict, so the user sees at most one of them.
            boolean showSecond = true;
            if (Invoice.existsNewerBefore(Common.connection.getConnection(),invoiceNumberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.askConfirmation(this, "<html>You have invoices with greater invoice number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }
            if (showSecond) {
                if (Invoice.existsOlderAfter(Common.connection.getConnection(),invoiceNumberField.getText(), issueDatePicker.getDate())) {
                    if (Messages.askConfirmation(this, "<html>You have invoices with smaller invoice number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != JOptionPane.YES_OPTION) {
                        setCursor(null);
                        return;
                    }
                }
            }
            // These checks run after the number questions, so a user may confirm those and still
            // be stopped here for missing company details, client, issue date or rows.
            if (companyDetails == null) {
                Messages.showErrorMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }
            AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                Messages.showErrorMessage(this, "Please select a Client for your invoice!", "Error");
                setCursor(null);
                return;
            }
            // The client is reloaded by id, so the invoice copies the current stored data rather
            // than what the suggestion list held.
            Client client = new Client(((Client) selectedClient.getObj()).getId());
            if (issueDatePicker.getDate() == null) {
                Messages.showErrorMessage(this, "Please select an Issue Date for your invoice!", "Error");
                setCursor(null);
                return;
            }
            if (records.size() <= 0) {
                Messages.showErrorMessage(this, "Please add at least one product/service to your invoice before proceeding!", "Error");
                setCursor(null);
                return;
            }
            String color = Common.config.getValue("last_color");
            // The page-size setting must hold an integer. A bad value throws
            // NumberFormatException, which the catch below shows as an error.
            Integer page = Integer.parseInt(Common.config.getValue("last_page_size"));
            Invoice newInvoice = new Invoice();
            newInvoice.setFormerId(invoiceId);
            newInvoice.setEstimate(estimate);
            newInvoice.setColor(color);
            newInvoice.setPoNumber(poNumberField.getText());
            newInvoice.setPageSize(new PageSize(page));
            newInvoice.setNumber(invoiceNumberField.getText());
            newInvoice.setIssueDate(issueDatePicker.getDate());
            newInvoice.setDueDate(dueDatePicker.getDate());
            newInvoice.setCompanyDetails(companyDetails);
            // Online payment is recorded only when the invoice is not marked paid and the option
            // is selected. Otherwise it is forced off and no email is stored.
            if (!markPaidCheckBox.isSelected() && payPalCheckBox.isSelected()) {
                newInvoice.setPayOnline(payPalCheckBox.isSelected());
                newInvoice.setPayEmail(payPalEmailField.getText());
            } else {
                newInvoice.setPayOnline(false);
            }
            newInvoice.setClient(client);
            newInvoice.setClientName(client.getName());
            newInvoice.setClientCode(client.getCode());
            newInvoice.setClientBillingAddress(client.getBillingAddress());
            newInvoice.setClientBillingCity(client.getBillingCity());
            newInvoice.setClientBillingZip(client.getBillingZip());
            newInvoice.setClientShippingAddress(client.getShippingAddress());
            newInvoice.setClientShippingCity(client.getShippingCity());
            newInvoice.setClientShippingZip(client.getShippingZip());
            // When the client's shipping address, city and zip are all empty, the billing ones are
            // copied, so the invoice carries billing data as its ship-to. The shipping state below
            // falls back to the billing state in the same way when it is null.
            if (newInvoice.getClientShippingAddress().isEmpty() && newInvoice.getClientShippingCity().isEmpty() && newInvoice.getClientShippingZip().isEmpty()) {
                newInvoice.setClientShippingAddress(client.getBillingAddress());
                newInvoice.setClientShippingCity(client.getBillingCity());
                newInvoice.setClientShippingZip(client.getBillingZip());
            }
            newInvoice.setClientEmail(client.getEmail());
            newInvoice.setClientTelephone(client.getTelephone());
            newInvoice.setClientContact(client.getContact());
            newInvoice.setIsPaid(markPaidCheckBox.isSelected());
            newInvoice.setIsDraft(false);
            BigDecimal totalNoTax = subtotal;
            BigDecimal totalTax = this.totalTax;
            // subtotal and totalTax come from the last recalculateTotals call; for example 59.97 +
            // 11.39 gives 71.36.
            BigDecimal totalAll = this.totalTax.add(subtotal).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP);
            newInvoice.setTotalNoTax(totalNoTax);
            newInvoice.setTotalTax(totalTax);
            newInvoice.setTotalAll(totalAll);
            newInvoice.setInvoiceNotes(invoiceNotesArea.getText());
            newInvoice.setInternalNotes(internalNotesArea.getText());
            newInvoice.setClientBillingState(client.getBillingState());
            newInvoice.setClientShippingState(client.getShippingState() == null ? client.getBillingState() : client.getShippingState());
            // Each row becomes an InvoiceProduct with tax not included, no discount, and totals
            // copied from the record, value plus tax giving the line total. The measuring unit
            // comes from the product itself.
            for (Record record : records) {
                InvoiceProductRecord invoiceRecord = (InvoiceProductRecord) record;
                Product product = invoiceRecord.getProduct();
                InvoiceProduct invoiceProduct = new InvoiceProduct();
                invoiceProduct.setProduct(product);
                invoiceProduct.setName(invoiceRecord.getProductName());
                invoiceProduct.setDescription(invoiceRecord.getDescription());
                invoiceProduct.setMeasuringUnit(product.getMeasuringUnit());
                invoiceProduct.setPrice(invoiceRecord.getPrice());
                invoiceProduct.setQuantity(invoiceRecord.getQuantity());
                invoiceProduct.setHasTaxIncluded(false);
                invoiceProduct.setTax(invoiceRecord.getTax());
                invoiceProduct.setTotalNoTax(invoiceRecord.getValue());
                invoiceProduct.setTotalTax(invoiceRecord.getTaxValue());
                invoiceProduct.setTotalAll(invoiceRecord.getValue().add(invoiceRecord.getTaxValue()));
                invoiceProduct.setIsDiscount(false);
                invoiceProduct.setDiscountPercentage(0);
                newInvoice.addProduct(invoiceProduct);
            }
            // For a paid invoice the amount paid is parsed, and text that fails to parse counts as
            // 0. An amount above the total asks for confirmation, for example 120.00 against
            // 71.36. An amount of 0 always stops with a warning.
            if (markPaidCheckBox.isSelected()) {
                BigDecimal paidNow = BigDecimal.ZERO;
                try {
                    paidNow = new BigDecimal(amountPaidField.getText());
                } catch (Exception e) {
                }
                if (totalAll.compareTo(paidNow) == -1) {
                    if (Messages.askConfirmation(this, "<html>The payment is greater than the invoiced amount!<br>Would you like to continue?", "Confirmation") != JOptionPane.YES_OPTION) {
                        // Focus goes back to the amount only while it is editable; with several
                        // stored payments it is read-only.
                        if(paymentCount<=1)
                        {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                        }
                        setCursor(null);
                        return;
                    }
                }
                if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");
                    if(paymentCount<=1)
                        {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                        }
                    setCursor(null);
                    return;
                }
                // A payment is attached only when at most one payment is stored. With several,
                // none is built. The payment is dated on the issue date and linked to the invoice
                // through an InvoicePayment for the same amount.
                if (paymentCount <= 1) {
                    Payment payment = new Payment();
                    payment.setAmount(paidNow);
                    payment.setPayDate(issueDatePicker.getDate());
                    payment.setType(paymentTypeComboBox.getSelectedItem().toString());
                    payment.setNote(paymentNotesArea.getText());
                    newInvoice.setPayment(payment);
                    InvoicePayment invoicePayment = new InvoicePayment();
                    invoicePayment.setAmount(paidNow);
                    invoicePayment.setInvoice(newInvoice);
                    invoicePayment.setPayment(payment);
                    newInvoice.setInvoicePayment(invoicePayment);
                }
            }
            newInvoice.setPrintId(1);
            newInvoice.setLayoutId(1);
            newInvoice.setIsPaid(markPaidCheckBox.isSelected());
            // Kept on the dialog before the preview opens, so the caller can read what was shown
            // even if the dialog is not disposed.
            this.previewInvoice = newInvoice;
            ReportGenerator generator = new ReportGenerator(newInvoice);
            generator.showPreview();
            // isNextDoc is checked only after a finalized preview. The new dialog is modal, so
            // setVisible returns only when that dialog closes.
            if (generator.isFinalized()) {
                dispose();
                if(generator.isNextDoc())
                {
                    JDialogIssueInvoice dlg=new JDialogIssueInvoice(Common.mainFrame,true);
                    dlg.setVisible(true);
                }
            }
        } catch (Exception e) {
            Messages.showErrorMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    private void onProductFocusLost(java.awt.event.FocusEvent evt) {
        // A temporary focus loss, such as the suggestion popup taking focus, does not fill the
        // line; only a permanent loss does.
        if (evt.isTemporary()) {
            return;
        }
        fillProductFields();
    }

    /**
     * Runs on focus loss, and the estimate and edit paths also call it with null, so the event
     * parameter must not be used. Focus moves on first. With no selection but some typed text, a
     * client-data dialog opens with that name so a new client can be created inline; if it is
     * saved, the new client becomes the selection.
     */
    private void onClientFocusLost(java.awt.event.FocusEvent evt) {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        if(poNumberEnabled)
        {
            poNumberField.requestFocus();
        }
        else
        {
        productField.getSbTextField().requestFocus();
        }
        if (aux == null) {
            if (!clientField.getText().isEmpty()) {
                JDialogClientData jDialogClientData = new JDialogClientData(this, true);
                jDialogClientData.setName(clientField.getText());
                jDialogClientData.setVisible(true);
                if (jDialogClientData.saved) {
                    Client client = jDialogClientData.getClient();
                    clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());
                    updateClientAddress();
                }
            }
            return;
        }
        updateClientAddress();

    }

    /**
     * Builds the gray Ship To text from the selected client, reloaded by id. Shipping data is used
     * when it yields any text, otherwise billing data; if both are empty the label stays blank.
     * With a street the text is "street<br>zip city, state", e.g. "5 Main St<br>1000 Springfield,
     * IL". Without a street, zip, city and state are joined with " ,", e.g. "1000 ,Springfield".
     */
    private void updateClientAddress() {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        Client client = aux == null ? null : (Client) aux.getObj();
        String address = "";
        // Cleared first, so a previous client's address does not remain when the new client has
        // none or nothing is selected.
        shipToLabel.setText(address);
        if (aux != null) {
            client = new Client(client.getId());
            if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
                address = client.getShippingAddress();
                address += "<br>";
                address += (client.getShippingZip() + " ");
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                        address += (client.getShippingState().getCity() + ", ");
                    }
                    if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                        address += (client.getShippingState().getState());
                    }
                }

            } else {
                address += (client.getShippingZip() == null ? "" : client.getShippingZip());
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                        address += (address.isEmpty() ? "" : " ,") + client.getShippingState().getCity();
                    }
                    if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                        address += (address.isEmpty() ? "" : " ,") + client.getShippingState().getState();
                    }
                }
            }
            shipToLabel.setForeground(Color.GRAY);
            if (!address.isEmpty()) {
                shipToLabel.setText("<html> Ship To: " + address + "</html>");
                return;
            } else {
                // Reached only when the shipping data produced no text at all; the billing data is
                // then formatted by the same two rules.
                if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                    address = client.getBillingAddress();
                    address += "<br>";
                    address += (client.getBillingZip() + " ");
                    if (client.getBillingState() != null) {
                        if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                            address += (client.getBillingState().getCity() + ", ");
                        }
                        if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                            address += (client.getBillingState().getState());
                        }
                    }

                } else {
                    address += (client.getBillingZip() == null ? "" : client.getBillingZip());
                    if (client.getBillingState() != null) {
                        if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                            address += (address.isEmpty() ? "" : " ,") + client.getBillingState().getCity();
                        }
                        if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                            address += (address.isEmpty() ? "" : " ,") + client.getBillingState().getState();
                        }
                    }
                }
            }
            if (!address.isEmpty()) {
                shipToLabel.setText("<html> Ship To: " + address + "</html>");
                return;
            }
        }
    }

    /**
     * The client is reloaded by id and passed to the edit dialog. Afterwards it is selected again
     * whether or not it was saved, so the name and address shown reflect whatever state the dialog
     * left that object in.
     */
    private void onEditClientClicked(java.awt.event.MouseEvent evt) {
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
        if (selectedClient == null) {
            Messages.showErrorMessage(this, "Please select a Client for your invoice!", "Error");
            return;
        }
        Client client = (Client) selectedClient.getObj();
        Client editedClient = new Client(client.getId());
        JDialogClientData clientData = new JDialogClientData(editedClient, true, this, true);
        clientData.setVisible(true);
        client = editedClient;
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());
        updateClientAddress();
        
    }

    /**
     * ToolTipManager is shared by the whole application, so the delay is set to 0 only while the
     * pointer is over the help icon. The current delay is saved only when it is above 0, so a
     * second enter before an exit cannot overwrite the saved value with 0.
     */
    private void onInvoiceNumberHelpEntered(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Restores the saved delay. If none was ever saved, the delay stays at 0.
     */
    private void onInvoiceNumberHelpExited(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Closing after a row or a client has been entered asks for confirmation. JDialog applies its
     * close operation after the window listeners run, so switching to DO_NOTHING_ON_CLOSE cancels
     * this close. invokeLater then restores DISPOSE_ON_CLOSE, so the next attempt is asked again.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        if ((records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null)) {
            if (Messages.askConfirmation(this, "You have already entered information on this invoice. You will   \nlose all data by closing the form.\nAre you sure you want to close the window?", "Confirmation") != JOptionPane.YES_OPTION) {
                setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                    }
                });
            }
        }
        // Cleared on every close attempt, including one the user cancels.
        this.previewInvoice=null;
    }

    private void onPayTermChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateDueDate();
        }
    }

    /**
     * Same delay handling as the invoice-number help icon; all the help handlers share
     * savedToolTipDelay.
     */
    private void onPoHelpEntered(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onPoHelpExited(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * The label and the combo box both carry the same tooltip, so each gets the zero-delay
     * handling.
     */
    private void onPayTermsEntered(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onPayTermsExited(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void onPayTermComboEntered(java.awt.event.MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onPayTermComboExited(java.awt.event.MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    private void onMarkPaidChanged(java.awt.event.ActionEvent evt) {
        updatePaymentFields();
    }

    private void onPayPalToggled(java.awt.event.ActionEvent evt) {
        updatePayPalVisibility();
    }

    private void onPayPalHelpEntered(java.awt.event.MouseEvent evt) {
        
    }

    private void onPayPalHelpExited(java.awt.event.MouseEvent evt) {
    }

    /**
     * The email field and its help icon appear only when online payment is chosen and the invoice
     * is not marked paid, which is the same rule previewInvoice applies. revalidate lays the panel
     * out again after the visibility change.
     */
    private void updatePayPalVisibility() {
        payPalEmailField.setVisible(payPalCheckBox.isSelected()&&!markPaidCheckBox.isSelected());
        payPalHelpLabel.setVisible(payPalCheckBox.isSelected()&&!markPaidCheckBox.isSelected());
        payPalPanel.revalidate();
    }

    /**
     * Shows the payment inputs only for a paid invoice, and disables the online-payment box in
     * that case because previewInvoice ignores online payment for paid invoices. Focus jumps to
     * the amount only while it can still be edited, that is, with at most one stored payment.
     */
    private void updatePaymentFields() {
        boolean selected = markPaidCheckBox.isSelected();
        paymentTypeLabel.setVisible(selected);
        amountPaidLabel.setVisible(selected);
        notesLabel.setVisible(selected);
        paymentNotesScroll.setVisible(selected);
        amountPaidField.setVisible(selected);
        paymentTypeComboBox.setVisible(selected);
        payPalCheckBox.setEnabled(!selected);
        if(selected&&paymentCount<=1)
        {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }
        updatePayPalVisibility();
    }

    /**
     * Rebuilds the totals from the model rows. subtotal and totalTax sum every row. A per-tax
     * breakdown sums tax values under a "name (percent%)" key in first-seen order, so two rows
     * taxed "VAT (19%)" with 11.39 and 3.80 show as one line of 15.19. Rows whose tax id equals
     * Common.tax's id count in the totals but stay out of the breakdown. When no row is left for
     * the breakdown, its labels and separator are hidden.
     */
    private void recalculateTotals() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setResultsVisible(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        subtotal = BigDecimal.ZERO;
        totalTax = BigDecimal.ZERO;
        LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<String, BigDecimal>();
        boolean show=false;
        for (Record item : data) {
            InvoiceProductRecord invoicesRecord = (InvoiceProductRecord) item;
            subtotal = subtotal.add(invoicesRecord.getValue());
            totalTax = totalTax.add(invoicesRecord.getTaxValue());
            Tax tax = invoicesRecord.getTax();
            if(tax.getId()==Common.tax.getId())
            {
                continue;
            }
            show=true;
            if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", 
                        mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")
                                .add(invoicesRecord.getTaxValue()));
            } else {
                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", invoicesRecord.getTaxValue());
            }
        }
        Set entries = mp.entrySet();
        Iterator iterator = entries.iterator();
        // Two HTML labels are built side by side, names on the left and amounts on the right. Each
        // entry adds one <br> to both, so the lines stay aligned only while both strings get the
        // same number of breaks.
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + subtotal.setScale(scale, java.math.BigDecimal.ROUND_HALF_UP).toString() + "<br>";
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            BigDecimal value = (BigDecimal) entry.getValue();
            taxes += (key + "<br>");
            values += (value.setScale(scale, java.math.BigDecimal.ROUND_HALF_UP) + "<br>");
        }
        taxes += ("</p></html>");
        values += ("</p></html>");
        taxesLabel.setText(taxes);
        valuesLabel.setText(values);
        taxesLabel.setVisible(show);
        valuesLabel.setVisible(show);
        totalsSeparator.setVisible(show);
        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">Total</p></html>");
        // The total shows the currency symbol loaded with the company details, which is empty when
        // those details are missing.
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" +currencySymbol +
                " "+ totalTax.add(subtotal).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP).toString() + "</p></html>");
        // With no stored payment, the amount paid follows the total on every change. In
        // loadInvoice this runs for each row while paymentCount is still 0, and the stored sum
        // then replaces the value.
        if (paymentCount == 0) {
            amountPaidField.setText(totalTax.add(subtotal).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP).toString());
        }
        if(paymentCount<=1)
        {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }
    }

    /**
     * Fills the entry row from the product picked in the suggestions, reloaded by id. Its tax is
     * selected unless that tax is flagged deleted and is not Common.tax; in that case the tax
     * field is emptied and a tax must be chosen again. The price is shown rounded to scale, and
     * the quantity is preset to 1 and selected so typing replaces it. Nothing happens when no
     * suggestion is selected.
     */
    private void fillProductFields() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            Product product = new Product(((ProductEntity) selectedItem.getObj()).getId());
            TaxEntity tax = product.getTax();
            if (tax != null) {
                if (!tax.getDeleted().equals("y") || tax.getId() == Common.tax.getId()) {
                    taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                } else {
                    taxField.setText("");
                }
            }
            descriptionField.setText(product.getDescription());
            unitPriceField.setText(product.getPrice().setScale(scale, RoundingMode.HALF_UP).toString());
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }

    /**
     * Derives the due date from the selected term. "Net 30" has "Net " stripped and adds 30 days
     * to the issue date. "Due On Receipt" copies the issue date. "Due On The Specified Date"
     * clears the due date and moves focus past the picker. Any exception is printed and leaves the
     * due date as it was.
     */
    private void updateDueDate() {
        Calendar calendar = Calendar.getInstance();
        String payTerm = paymentTermsComboBox.getSelectedItem().toString();
        try {
            if (payTerm.contains("Net ")) {
                Integer days = Integer.parseInt(payTerm.replace("Net ", ""));
                calendar.setTime(issueDatePicker.getDate());
                calendar.add(Calendar.DAY_OF_MONTH, days);
                dueDatePicker.setDate(calendar.getTime());
            } else if (payTerm.contains("Due On Receipt")) {
                dueDatePicker.setDate(issueDatePicker.getDate());
            } else if (payTerm.contains("Due On The Specified Date")) {
                dueDatePicker.setDate(null);
                dueDatePicker.requestFocus();
                dueDatePicker.transferFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the form from a saved invoice and puts the dialog in edit mode. A warning appears on
     * the glass pane, the title changes, and invoiceId and originalNumber are set; isEdit and
     * previewInvoice depend on these. Rows are rebuilt from quantity, price and tax the same way
     * as in the estimate constructor, and then the notes, number, flags, dates and payment data
     * are loaded.
     */
    private void loadInvoice(Invoice invoice) {
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        glassPane.showWarning("Warning! Please be careful when editing existing documents!");
        setTitle("Edit Invoice");
        invoiceId = invoice.getId();
        originalNumber = invoice.getNumber();
        originalInvoice = invoice;
        Client client = new Client(invoice.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());
        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        for (InvoiceProductEntity item : invoiceProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(scale, RoundingMode.HALF_UP);
            BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            taxValue = taxValue.setScale(scale, RoundingMode.HALF_UP);
            quantity = quantity.setScale(scale, RoundingMode.HALF_UP);
            price = price.setScale(scale, RoundingMode.HALF_UP);
            value = value.setScale(scale, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), price, value, taxValue, tax));
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            recalculateTotals();
        }
        invoiceNotesArea.setText(invoice.getInvoiceNotes());
        internalNotesArea.setText(invoice.getInternalNotes());
        poNumberField.setText(invoice.getPoNumber());
        // Replaces the number that setupDialog suggested.
        invoiceNumberField.setText(invoice.getNumber());
        markPaidCheckBox.setSelected(invoice.isPaid());
        payPalCheckBox.setSelected(invoice.isPayOnline());
        if (invoice.isPayOnline()) {
            payPalEmailField.setText(invoice.getPayEmail());
        }
        try {
            Date due = invoice.getDueDate();
            Date issue = invoice.getIssueDate();
            if (due != null && issue != null) {
                // The term is rebuilt from the whole days between the two dates, truncated. Dates
                // 30 days apart differ by 2,592,000,000 ms, which divides down to 30 and is passed
                // to Invoice.formatDueTerms. -1 is passed when either date is missing.
                paymentTermsComboBox.setSelectedItem(Invoice.formatDueTerms((due.getTime() - issue.getTime()) / 1000 / 60 / 60 / 24));
            } else {
                paymentTermsComboBox.setSelectedItem(Invoice.formatDueTerms(-1l));
            }
            // The dates are set after the term, so the stored due date replaces the one the term
            // change may have just computed.
            issueDatePicker.setDate(issue);
            dueDatePicker.setDate(due);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        onClientFocusLost(null);
        // paymentCount is read only here, so every recalculation above ran as if there were no
        // payment and set the amount to the total. The stored sum now replaces it, rounded to two
        // places.
        paymentCount = InvoicePayment.countPayments(Common.connection.getConnection(),invoice.getId());
        amountPaidField.setText(InvoicePayment.sumPaid(Common.connection.getConnection(),invoice.getId()).setScale(2, RoundingMode.HALF_UP).toString());
        Payment payment = null;
        // With exactly one payment, its note and type are shown. Any failure while loading it is
        // ignored, and the inputs keep their defaults.
        if (paymentCount == 1) {
            try {
                payment = InvoicePayment.findPayment(Common.connection.getConnection(), invoice.getId());
                paymentNotesArea.setText(payment.getNote());
                paymentTypeComboBox.setSelectedItem(payment.getType());
            } catch (Exception e) {
            }
        }
        // With several payments the inputs are locked. previewInvoice attaches no payment in that
        // case, so edits here would have no effect.
        if (paymentCount > 1) {
            amountPaidField.setEditable(false);
            paymentNotesArea.setEditable(false);
            paymentTypeComboBox.setEditable(false);
        }
    }

    /**
     * Table model over the dialog's records list. The base class handles the rows; this class
     * supplies the column names, the widths and the data source. Only the Action column, index 7,
     * is editable, which lets its buttons receive clicks.
     */
    public class ProductsTableModel extends SBArticoleTableModel {

        public ProductsTableModel() {
            columnNames = new String[]{"No.", "Product / Service", "Description", "QTY", "Unit Price", "Value", "TAX", "Action"};
            // One width per column name, in the same order.
            preferredWidths = new int[]{50, 200, 200, 75, 75, 75, 75, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 7) {
                return true;
            }
            return false;
        }

        @Override
        public ArrayList<Record> getData() {
            return records;
        }
    }

    /**
     * Table for the line items. Columns 1 and 2 render several lines, and onDelete and onEdit are
     * overridden; onEdit is also triggered here by a double-click on a row.
     */
    private class ProductsTable extends SBJTable {

        int selectedRow;

        public ProductsTable() {
            // The header height is fixed at 35 so it stays the same inside the vertical BoxLayout
            // of productsPanel, where the header is a separate component.
            getTableHeader().setMinimumSize(new Dimension(10,35));
            getTableHeader().setPreferredSize(new Dimension(10,35));
            getTableHeader().setMaximumSize(new Dimension(10000,35));
            addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onEdit();
                    }
                }
            });
        }

        /**
         * A new renderer is created on each call. Column 7 keeps the default lookup so that the
         * button renderer set up for that column is used.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1 || column == 2) {
                return new MultiLineCellRenderer(this);
            } else if (column == 7) {
                return super.getCellRenderer(row, column);
            }
            return new CellLabel();
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 1 || column == 2) {
                return new MultiLineCellEditor(this);
            }
            return super.getCellEditor(row, column);
        }

        @Override
        public void onDelete() {
            // After confirmation, removes the selected row from the model and rebuilds the totals,
            // which also brings back the empty-state panel when no rows remain.
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            if (Messages.askConfirmation(productsPanel, "Are you sure you want to delete this product?", "Confirmation") == javax.swing.JOptionPane.OK_OPTION) {
                ptm.removeRow(getSelectedRow());
                recalculateTotals();
            }
        }

        @Override
        public void onEdit() {
            // Opens the edit dialog on the selected row. When it reports a change, value and tax
            // are recomputed from the new quantity, price and tax, and a new record replaces the
            // old one at the same index. The original product is kept, so this dialog cannot
            // change which product a line refers to.
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            InvoiceProductRecord ipr = (InvoiceProductRecord) ptm.getData().get(getSelectedRow());
            Product product = ipr.getProduct();
            if (product == null) {
                Messages.showErrorMessage(this, "Product not found", "Error");
                return;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(thisDialog, true, ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(), ipr.getPrice(), ipr.getTax(),scale,"Invoice");
            jd.setVisible(true);
            if (jd.isModified()) {
                BigDecimal quantity = jd.getQuantity();
                BigDecimal price = jd.getPrice();
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(price).setScale(scale, RoundingMode.HALF_UP);
                BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                taxValue = taxValue.setScale(scale, RoundingMode.HALF_UP);
                ipr = new InvoiceProductRecord(product.getId(), product, jd.getProductName(), jd.getDescription(), quantity.toString(), price, value, taxValue, tax);
                ptm.replaceRow(ipr, getSelectedRow());
                recalculateTotals();
            }
        }
    }
    
    /**
     * Shows the empty-state panel with a light border when there are no rows and hides it
     * otherwise; recalculateTotals calls this with whether the model has rows.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            productsPanel.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new java.awt.Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            productsPanel.repaint();
            productsPanel.revalidate();
            noResultsPanel.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));
        }
    }
    
    /**
     * True once loadInvoice has set a saved invoice's id.
     */
    public boolean isEdit()
    {
        return invoiceId != 0;
    }

    /**
     * With text in the client field, this only moves focus on and leaves onClientFocusLost to
     * offer creating a client with that name. With an empty field, a blank client dialog opens,
     * and a saved client is selected before focus moves to the next component.
     */
    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            if(!clientField.getText().isEmpty())
            {
                if(poNumberEnabled)
                {
                    poNumberField.requestFocus();
                }
                else
                {
                    productField.getSbTextField().requestFocus();
                }
                return;
            }
            JDialogClientData jDialogClientData = new JDialogClientData(thisDialog, true);
            jDialogClientData.setVisible(true);
            if (jDialogClientData.saved) {
                Client client = jDialogClientData.getClient();
                clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(), client.getName(), client), client.getName());
                clientField.getSbTextField().transferFocus();
            }
        }
    }

    /**
     * After confirmation the client is deleted; if the delete throws, the client is flagged
     * deleted instead. The ship-to label and the edit icon are cleared in every case, even when
     * the user declines.
     */
    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client client = (Client) item.getObj();
                if (Messages.askConfirmation(thisDialog, "Are you sure you want to delete client \"" + client.getName() + "\" ?", "Warning") == javax.swing.JOptionPane.OK_OPTION) {
                    try {
                        client.delete();
                    } catch (Exception e1) {
                        client.setDeleted(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showErrorMessage(thisDialog, e1.getMessage(), "Error");
            }
            shipToLabel.setText("");
            editClientLabel.setVisible(false);
        }
    }

    /**
     * After a product is saved in its dialog, it is selected and the entry row is filled. The
     * quantity is then set to 1 and selected again once fillProductFields has run.
     */
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogProductData jDialogProductData = new JDialogProductData(thisDialog, true);
            jDialogProductData.setVisible(true);
            if (jDialogProductData.saved) {
                Product product = jDialogProductData.getProduct();
                productField.selectItem(new AutosuggesterItem(product.getId(), product.getName(), product.getName(), product), product.getName());
                fillProductFields();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }

    /**
     * A product whose id matches the id of any row on this invoice cannot be deleted. Otherwise,
     * after confirmation, deleteRecord is tried, and markDeleted(true) is used if it throws.
     */
    class DeleteProductListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product target = (Product) item.getObj();
                for (Record record : records) {
                    if (target.getId() == record.getId()) {
                        Messages.showErrorMessage(thisDialog, "Product is in use on this invoice.\nYou can't delete it.", "Error");
                        return;
                    }
                }
                if (Messages.askConfirmation(thisDialog, "Are you sure you want to delete product \"" + target.getName() + "\" ?", "Warning") == javax.swing.JOptionPane.OK_OPTION) {
                    try {
                        target.deleteRecord();
                    } catch (Exception e1) {
                        target.markDeleted(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showErrorMessage(thisDialog, e1.getMessage(), "Error");
            }

        }
    }

    /**
     * Selects the tax created in the taxes dialog when addedTax is set, and selects the field text
     * so it can be replaced quickly.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(thisDialog, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.addedTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    /**
     * Observer callback. Only notifications from the client field's text field count: 1 shows the
     * edit icon, 2 hides it, and other values change nothing. arg must be an Integer for the cast
     * to succeed.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(clientField.getSbTextField().isSameObservable(o))
        {
            if(((Integer)arg)==1)
            {
                editClientLabel.setVisible(true);
            }
            else if (((Integer)arg)==2)
            {
                editClientLabel.setVisible(false);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField amountPaidField;
    private javax.swing.JLabel amountPaidLabel;
    private javax.swing.JButton addProductButton;
    private javax.swing.JPanel bottomPanel;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField clientField;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JPanel clientPanel;
    private javax.swing.Box.Filler clientSpacerLeft;
    private javax.swing.Box.Filler clientSpacerRight;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JLabel dueDateLabel;
    private javax.swing.JPanel dueDatePanel;
    private javax.swing.JLabel editClientLabel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JTextArea internalNotesArea;
    private javax.swing.JScrollPane internalNotesScroll;
    private javax.swing.JTextArea invoiceNotesArea;
    private javax.swing.JLabel invoiceNotesLabel;
    private javax.swing.JScrollPane invoiceNotesScroll;
    private javax.swing.JPanel invoiceDataPanel;
    private javax.swing.JPanel invoiceDataHeaderPanel;
    private javax.swing.JLabel invoiceDataLabel;
    private javax.swing.JLabel invoiceNumberHelpLabel;
    private javax.swing.JTextField invoiceNumberField;
    private javax.swing.JLabel invoiceNumberLabel;
    private javax.swing.JPanel invoiceNumberPanel;
    private javax.swing.JLabel issueDateLabel;
    private javax.swing.JPanel issueDatePanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JCheckBox markPaidCheckBox;
    private javax.swing.JLabel notesLabel;
    private javax.swing.JPanel notesPanel;
    private brivomex.swingutils.JPanelNoResults noResultsPanel;
    private javax.swing.JTextField payPalEmailField;
    private javax.swing.JLabel payPalHelpLabel;
    private javax.swing.JCheckBox payPalCheckBox;
    private javax.swing.JPanel payPalPanel;
    private javax.swing.JTextArea paymentNotesArea;
    private javax.swing.JScrollPane paymentNotesScroll;
    private javax.swing.JPanel paymentPanel;
    private javax.swing.Box.Filler paymentSpacer;
    private javax.swing.JComboBox paymentTermsComboBox;
    private javax.swing.JLabel paymentTermsLabel;
    private javax.swing.JComboBox paymentTypeComboBox;
    private javax.swing.JLabel paymentTypeLabel;
    private javax.swing.JTextField poNumberField;
    private javax.swing.JLabel poNumberHelpLabel;
    private javax.swing.JLabel poNumberLabel;
    private javax.swing.JLabel privateNotesLabel;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField productField;
    private javax.swing.JPanel productEntryPanel;

    private javax.swing.JPanel productsPanel;
    private javax.swing.JSeparator productsSeparator;
    private javax.swing.JLabel productServiceLabel;
    /**
     * Declared as JTable, but initComponents creates a ProductsTable, which is what lets the cast
     * to SBJTable for EditDeleteButtonCell succeed.
     */
    private javax.swing.JTable productsTable;
    private javax.swing.JButton previewButton;
    private javax.swing.JLabel quantityLabel;
    private javax.swing.JTextField quantityField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField taxField;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JLabel taxesLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.Box.Filler totalsSpacer;
    private javax.swing.JSeparator totalsSeparator;
    private javax.swing.JLabel totalValueLabel;
    private javax.swing.JTextField unitPriceField;
    private javax.swing.JLabel unitPriceLabel;
    private javax.swing.JLabel valuesLabel;
    private javax.swing.JLabel shipToLabel;
    // End of variables declaration//GEN-END:variables

    public static void main(String[] args) {
        /* Set the Nimbus look and feel */
        try {
            // Nimbus is used when it is installed. Look-and-feel failures are logged and the
            // default look stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Standalone launch with a throwaway frame as owner; closing the dialog ends the
                // JVM.
                JDialogIssueInvoice dialog = new JDialogIssueInvoice(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
