/*
 * Swing dialog that gathers a client, numbers, dates, product lines and notes for an estimate,
 * keeps running totals, and passes a built Estimate to a report preview. Each constructor runs
 * initComponents to build the layout, then setupDialog to apply defaults: dates, a suggested
 * number, the default tax and the company currency. The constructors that take an estimate then
 * call loadEstimate to prefill the form. Product lines live in the records list, which the inner
 * table model returns directly, so every add, edit or delete changes records, notifies the model
 * and then calls refreshTotals to recompute totalNoTax and totalTax. previewEstimate checks the
 * form, copies it into a new Estimate and shows the preview. Autosuggester listeners and the
 * Observer callback handle creating, editing and deleting clients, products and taxes without
 * leaving the dialog.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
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
import brivomex.swingutils.JPanelNoResults;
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
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Implements Observer so the client autosuggest text field can tell update whether an item is
 * selected. update uses that to show or hide the pencil icon that opens the client editor.
 */
public class JDialogIssueEstimate extends javax.swing.JDialog implements Observer {

    /**
     * Both pickers are created in setupDialog rather than here, because they go into
     * issueDatePanel and validUntilPanel, which exist only after initComponents has run.
     */
    SBDatePicker issueDatePicker;
    SBDatePicker validUntilPicker;
    /**
     * Shared store of product lines, one InvoiceProductRecord per row. ProductsTableModel.getData
     * returns this same list, so code that adds to it must then fire a table event and call
     * refreshTotals to keep the table and totals in step.
     */
    ArrayList<Record> records = new ArrayList<>();
    /**
     * The autosuggesters are built as field initializers, which run before the constructor body,
     * so they already exist when initComponents passes them to the SBACPanelTextField
     * constructors. Clients and products get an extra SQL condition that limits suggestions to
     * rows not flagged deleted; the tax suggester gets no condition.
     */
    SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    SBACProducts productsAutosuggester = new SBACProducts(" AND deleted = 'n' ");
    SBACTaxes taxesAutosuggester = new SBACTaxes();
    
    /**
     * Set to this in setupDialog, then used as the owner of child dialogs opened from inner
     * classes (the save-product question and the line editor), where a bare this would mean the
     * inner object.
     */
    JDialogIssueEstimate ownerDialog;
    
    public Estimate estimate;
    /**
     * Scale applied to every money and quantity value, and the limit given to the decimal input
     * filters on the price and quantity fields; for example 2 turns 3 x 19.99 into 59.97.
     */
    int decimalPlaces = 2;
    /**
     * Holds the shared tooltip manager's initial delay while the pointer is over a help icon, so
     * the exit handlers can put it back; stays 0 until a nonzero delay has been seen.
     */
    int savedToolTipDelay = 0;
    /**
     * Latest company details, loaded by loadCompanyDetails; previewEstimate refuses to build an
     * estimate while this is null.
     */
    CompanyDetails companyDetails = null;
    
    /**
     * Both totals are recomputed from records by refreshTotals and read back by previewEstimate,
     * so they hold correct values only after refreshTotals has run following the last change to
     * records.
     */
    private BigDecimal totalTax;
    private BigDecimal totalNoTax;
    /**
     * Prefix for the grand total label; set to an empty string when no company details exist, so
     * the label never shows a null prefix.
     */
    private String currencySymbol;
    
    /**
     * The estimate passed to loadEstimate; stays null while creating a new estimate.
     */
    Estimate originalEstimate = null;

    /**
     * Glass pane that loadEstimate installs to show a warning banner while an existing estimate is
     * being edited.
     */
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * Id of the estimate being edited, or 0 for a new one; isEdit tests it, and previewEstimate
     * copies it into the new Estimate as its former id.
     */
    Integer formerId = 0;
    /**
     * loadEstimate replaces this with the loaded estimate's number, so previewing an edited
     * estimate under its own number skips the duplicate-number question.
     */
    String originalNumber = "estimate";
    
    /**
     * Set in setupDialog from Estimate.hasPoNumbers; when true, leaving the client field moves
     * focus to the P.O. number field instead of the product field.
     */
    private boolean focusPoNumberFirst = false;
    
    /**
     * Set to the built Estimate each time a preview is shown and cleared whenever the
     * window-closing handler runs, so callers can read it after the modal dialog returns.
     */
    public Estimate savedEstimate = null;

    /**
     * Creates new form JDialogIssueEstimate
     */
    
    public JDialogIssueEstimate(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // setupDialog must come after initComponents because it reads, moves and configures the
        // components that method creates.
        setupDialog(parent);
    }

    public JDialogIssueEstimate(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        setupDialog(parent);
    }
    
    public JDialogIssueEstimate(java.awt.Dialog parent, boolean modal, Estimate estimate) {
        super(parent, modal);
        initComponents();
        
        setupDialog(parent);
        // loadEstimate runs last so its values replace the defaults set by setupDialog: the
        // suggested number and the two dates.
        loadEstimate(estimate);
    }
    
    public JDialogIssueEstimate(java.awt.Frame parent, boolean modal, Estimate estimate) {
        super(parent, modal);
        initComponents();
        
        setupDialog(parent);
        loadEstimate(estimate);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any layout code runs, because the constraint blocks
        // below refer to components across panels.
        rootPanel = new JPanel();
        notesPanel = new JPanel();
        estimateNotesLabel = new JLabel();
        privateNotesLabel = new JLabel();
        previewButton = new JButton();
        estimateNotesScroll = new JScrollPane();
        estimateNotesArea = new JTextArea();
        privateNotesScroll = new JScrollPane();
        privateNotesArea = new JTextArea();
        noResultsPanel = new JPanelNoResults();
        contentPanel = new JPanel();
        detailsPanel = new JPanel();
        headerFieldsPanel = new JPanel();
        clientPanel = new JPanel();
        clientLabel = new JLabel();
        // Built with the clientsAutosuggester field; the two boolean flags are passed through as
        // they stand to the autosuggest panel.
        clientField = new SBACPanelTextField(clientsAutosuggester, true, true);
        shipToLabel = new JLabel();
        editClientIcon = new JLabel();
        clientSpacerTall = new Box.Filler(new Dimension(0, 50), new Dimension(0, 50), new Dimension(0, 50));
        clientSpacerWide = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
        estimateNumberPanel = new JPanel();
        estimateNumberLabel = new JLabel();
        poNumberLabel = new JLabel();
        numberField = new JTextField();
        poNumberField = new JTextField();
        poNumberHelpIcon = new JLabel();
        estimateNumberHelpIcon = new JLabel();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        validUntilLabel = new JLabel();
        validUntilPanel = new JPanel();
        issueDatePanel = new JPanel();
        productEntryPanel = new JPanel();
        productServiceLabel = new JLabel();
        productField = new SBACPanelTextField(productsAutosuggester, true, true);
        quantityField = new JTextField();
        quantityLabel = new JLabel();
        unitPriceLabel = new JLabel();
        unitPriceField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(taxesAutosuggester, false, true);
        addProductButton = new JButton();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        entrySeparator = new JSeparator();
        totalsWrapperPanel = new JPanel();
        totalsPanel = new JPanel();
        totalsSeparator = new JSeparator();
        subtotalLabel = new JLabel();
        amountsLabel = new JLabel();
        totalLabel = new JLabel();
        totalValueLabel = new JLabel();
        totalsSpacer = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
        productsPanel = new JPanel();
        // The model is set right away because the EditDeleteButtonCell below reads getColumnCount;
        // with the 8 columns of ProductsTableModel the button cell lands on column 7, the Action
        // column.
        productsTable = new ProductsTable();
        productsTable.setModel(new ProductsTableModel());
        
        // Only the constructor is called and the result is not kept; the button cell is left to
        // hook itself into the table it is given.
        new EditDeleteButtonCell((SBJTable)productsTable, productsTable.getColumnCount() - 1, 1, true);
        
        estimateDataHeaderPanel = new JPanel();
        estimateDataLabel = new JLabel();

        // DISPOSE_ON_CLOSE is the normal close behaviour; onWindowClosing switches it off for one
        // event when the user decides to keep the form open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Estimate");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        rootPanel.setBackground(new java.awt.Color(229, 235, 242));
        rootPanel.setLayout(new java.awt.GridBagLayout());

        notesPanel.setBackground(new java.awt.Color(229, 235, 242));
        notesPanel.setLayout(new java.awt.GridBagLayout());

        estimateNotesLabel.setText("Estimate Notes");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(estimateNotesLabel, gridBagConstraints);

        privateNotesLabel.setText("Private Notes");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesLabel, gridBagConstraints);

        previewButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        previewButton.setForeground(new java.awt.Color(35, 130, 165));
        // ImageIcon built from a file path resolves that path against the process working
        // directory, so the images folder must sit there for the icons to show.
        previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png"));
        previewButton.setText("Preview Estimate");
        previewButton.setName("bPreview");
        previewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewEstimate(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(previewButton, gridBagConstraints);

        estimateNotesScroll.setBorder(null);
        estimateNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        estimateNotesArea.setColumns(30);
        estimateNotesArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        estimateNotesArea.setLineWrap(true);
        estimateNotesArea.setRows(5);
        estimateNotesArea.setWrapStyleWord(true);
        estimateNotesArea.setName("taNotes1");
        estimateNotesScroll.setViewportView(estimateNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(estimateNotesScroll, gridBagConstraints);

        privateNotesScroll.setBorder(null);
        privateNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        privateNotesArea.setColumns(30);
        privateNotesArea.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        privateNotesArea.setLineWrap(true);
        privateNotesArea.setRows(5);
        privateNotesArea.setWrapStyleWord(true);
        privateNotesArea.setName("taNotes2");
        privateNotesScroll.setViewportView(privateNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesScroll, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 16, 15, 16);
        rootPanel.add(notesPanel, gridBagConstraints);
        // The placeholder panel is only parked here; setupDialog adds it to productsPanel, and
        // since Swing moves a component when it is added to a second container, it ends up above
        // the table.
        rootPanel.add(noResultsPanel, new java.awt.GridBagConstraints());

        contentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        contentPanel.setLayout(new GridBagLayout());

        detailsPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
        detailsPanel.setLayout(new GridBagLayout());

        headerFieldsPanel.setLayout(new GridBagLayout());

        clientPanel.setLayout(new GridBagLayout());

        clientLabel.setText("Client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(clientLabel, gridBagConstraints);

        clientField.setName("tfClient"); // NOI18N
        clientField.setPreferredSize(new Dimension(200, 20));
        // Leaving the client field runs onClientFocusLost, which moves focus on and, for typed
        // text that matches no client, offers to create one.
        clientField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onClientFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(clientField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(shipToLabel, gridBagConstraints);

        editClientIcon.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
        editClientIcon.setToolTipText("Edit client");
        editClientIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        editClientIcon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                editClient(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(editClientIcon, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientSpacerTall, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientSpacerWide, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        headerFieldsPanel.add(clientPanel, gridBagConstraints);

        estimateNumberPanel.setLayout(new java.awt.GridBagLayout());

        estimateNumberLabel.setText("Estimate Number");
        estimateNumberLabel.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(estimateNumberLabel, gridBagConstraints);

        poNumberLabel.setText("P.O. Number");
        poNumberLabel.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(poNumberLabel, gridBagConstraints);

        numberField.setName("tfNumber"); // NOI18N
        numberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(numberField, gridBagConstraints);

        poNumberField.setName("tfNumber"); // NOI18N
        poNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(poNumberField, gridBagConstraints);

        poNumberHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        poNumberHelpIcon.setToolTipText("The Purchase Order Number entered here will appear on your estimate");
        poNumberHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Both help icons show their tooltip at once on hover by zeroing the shared initial delay
        // and restore it on exit; see onPoNumberHelpEntered and onPoNumberHelpExited.
        poNumberHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPoNumberHelpEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPoNumberHelpExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(poNumberHelpIcon, gridBagConstraints);

        estimateNumberHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        estimateNumberHelpIcon.setToolTipText("You may change the suggested estimate number according to your preferences");
        estimateNumberHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        estimateNumberHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onEstimateNumberHelpEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onEstimateNumberHelpExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(estimateNumberHelpIcon, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        headerFieldsPanel.add(estimateNumberPanel, gridBagConstraints);

        datesPanel.setLayout(new java.awt.GridBagLayout());

        issueDateLabel.setText("Issue Date");
        issueDateLabel.setPreferredSize(new java.awt.Dimension(70, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDateLabel, gridBagConstraints);

        validUntilLabel.setText("Valid Until");
        validUntilLabel.setPreferredSize(new java.awt.Dimension(70, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(validUntilLabel, gridBagConstraints);

        validUntilPanel.setMinimumSize(new java.awt.Dimension(80, 20));
        validUntilPanel.setName("tfData"); // NOI18N
        validUntilPanel.setPreferredSize(new java.awt.Dimension(10, 20));
        validUntilPanel.setLayout(new javax.swing.BoxLayout(validUntilPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(validUntilPanel, gridBagConstraints);

        issueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        issueDatePanel.setName("tfData"); // NOI18N
        issueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        issueDatePanel.setLayout(new javax.swing.BoxLayout(issueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDatePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        headerFieldsPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        detailsPanel.add(headerFieldsPanel, gridBagConstraints);

        productEntryPanel.setLayout(new GridBagLayout());

        productServiceLabel.setText("Product / Service");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(productServiceLabel, gridBagConstraints);

        productField.setName("tfProductService"); // NOI18N
        productField.setPreferredSize(new Dimension(250, 20));
        // Leaving the product field fills in description, price, tax and quantity from the
        // selected product, except on temporary focus loss.
        productField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(productField, gridBagConstraints);

        quantityField.setMinimumSize(new Dimension(100, 20));
        quantityField.setName("tfQTY"); // NOI18N
        quantityField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityField, gridBagConstraints);

        quantityLabel.setText("QTY");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(unitPriceLabel, gridBagConstraints);

        unitPriceField.setMinimumSize(new Dimension(100, 20));
        unitPriceField.setName("tfPrice"); // NOI18N
        unitPriceField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(unitPriceField, gridBagConstraints);

        taxLabel.setText("TAX");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(taxLabel, gridBagConstraints);

        taxField.setMinimumSize(new Dimension(100, 20));
        taxField.setName("tfTax"); // NOI18N
        taxField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(taxField, gridBagConstraints);

        addProductButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        addProductButton.setText("ADD");
        addProductButton.setName("bAdd");
        // Clicking ADD turns the entry row into a table line through addProduct.
        addProductButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addProduct(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(addProductButton, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        // Inside detailsPanel the rows are ordered as: header fields first, separator at row 1,
        // product entry at row 2, products table at row 3 and totals at row 4.
        detailsPanel.add(productEntryPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        detailsPanel.add(entrySeparator, gridBagConstraints);

        totalsWrapperPanel.setLayout(new GridBagLayout());

        totalsPanel.setLayout(new GridBagLayout());

        totalsSeparator.setPreferredSize(new Dimension(300, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        totalsPanel.add(totalsSeparator, gridBagConstraints);

        subtotalLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        totalsPanel.add(subtotalLabel, gridBagConstraints);

        amountsLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        totalsPanel.add(amountsLabel, gridBagConstraints);

        totalLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        totalLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The negative top inset pulls the Total row up against the 300-pixel spacer in the row
        // above it.
        gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
        totalsPanel.add(totalLabel, gridBagConstraints);

        totalValueLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        totalValueLabel.setForeground(new Color(35, 130, 165));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(-5, 5, 5, 10);
        totalsPanel.add(totalValueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        totalsPanel.add(totalsSpacer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        totalsWrapperPanel.add(totalsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(totalsWrapperPanel, gridBagConstraints);

        productsPanel.setMaximumSize(new Dimension(0, 500));
        productsPanel.setLayout(new BoxLayout(productsPanel, BoxLayout.Y_AXIS));

        productsTable.setName("tTableProducts"); // NOI18N
        // Added here only once; setupDialog adds the header, the placeholder and then the table
        // again, and because re-adding moves the table to the end, the final order is header,
        // placeholder, table.
        productsPanel.add(productsTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(productsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(detailsPanel, gridBagConstraints);

        estimateDataHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        estimateDataHeaderPanel.setLayout(new GridBagLayout());

        estimateDataLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        estimateDataLabel.setText("Estimate Data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        estimateDataHeaderPanel.add(estimateDataLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        contentPanel.add(estimateDataHeaderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
        rootPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(rootPanel, gridBagConstraints);

        // First pack sizes the bare layout; setupDialog packs again after it wraps the content in
        // a scroll pane and sets a preferred size.
        pack();
    }

    /**
     * Applies runtime setup after the layout is built: row-height tracking, a scrollable content
     * pane, default dates, autosuggester listeners and popup limits, dialog size, the suggested
     * number, the default tax, the company currency, the input filters and the initial totals.
     * Several steps depend on order: pack comes before centring, and the currency is loaded before
     * refreshTotals draws the total.
     */
    private void setupDialog(Component parent) {
        subtotalLabel.setFont(new java.awt.Font("FreeSerif", 0, 0));
        amountsLabel.setFont(new java.awt.Font("FreeSerif", 0, 0));
        totalLabel.setFont(new java.awt.Font("FreeSerif", 1, 0));
        totalValueLabel.setFont(new java.awt.Font("FreeSerif", 1, 0));
        
        ownerDialog = this;
        
        // Every model change, including the inserts fired after records grows, schedules a
        // row-height pass through invokeLater, so it runs after the table has processed the event
        // and the multi-line cells have their new content.
        productsTable.getModel().addTableModelListener(new TableModelListener() {
            
            public void tableChanged(TableModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    
                    public void run() {
                        SBTableUtilities.updateRowHeights(productsTable, SBJTable.defaultRowHeight);
                    }
                });
            }
        });
        
        // The existing content pane is moved into a scroll pane that then becomes the content
        // pane, so the whole form scrolls when it does not fit; 30 pixels per wheel step speeds up
        // vertical scrolling.
        JPanel pmain = (JPanel)getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        setContentPane(mainJsp);
        
        // The edit icon stays hidden until update reports a selected client. Registering this
        // dialog as an observer of the client text field is what routes those reports to update.
        editClientIcon.setVisible(false);
        clientField.getSbTextField().addObserver(this);
        clientField.setAlertIfNoMatch(true);

        // The same Calendar is reused: the issue date takes today's time, then adding 14 days
        // gives the default Valid Until, for example a 1st issue date gives a 15th expiry.
        Calendar calendar = Calendar.getInstance();

        issueDatePicker = new SBDatePicker(calendar.getTime());
        
        calendar.add(Calendar.DATE, 14);
        validUntilPicker = new SBDatePicker(calendar.getTime());

        issueDatePanel.add(issueDatePicker);
        validUntilPanel.add(validUntilPicker);

        SBSwingUtils.configureTextArea(estimateNotesArea);
        SBSwingUtils.configureTextArea(privateNotesArea);
        
        // No icon is set on the placeholder, and setResultsVisible decides when it is shown.
        noResultsPanel.setLabel("You haven't added any product/service to this estimate yet.");
        noResultsPanel.setIcon(null);
        
        // The header is added by hand because the table sits directly in a BoxLayout panel rather
        // than in a scroll pane, which would otherwise supply it.
        productsPanel.add(productsTable.getTableHeader());
        productsPanel.add(noResultsPanel);
        productsPanel.add(productsTable);
        
        // Clients and products get both add-new and delete handlers; taxes get only add-new, so
        // the tax field offers no delete action from here.
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        
        taxField.setAddNewActionListener(new AddNewTaxListener());
        
            // Popup height limits by screen height: exactly 768 gives 350 pixels; any other height
            // under 1024 gives half the screen, for example 900 gives 450; 1024 and taller keep
            // the autosuggester default.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            if ((int)dim.getHeight() == 768) {
                clientField.setMaximumPopupSize(new Dimension(600, 350));
                productField.setMaximumPopupSize(new Dimension(600, 350));
                taxField.setMaximumPopupSize(new Dimension(600, 350));
            } else if ((int)dim.getHeight() < 1024) {
                clientField.setMaximumPopupSize(new Dimension(600, (int)dim.getHeight()/2));
                productField.setMaximumPopupSize(new Dimension(600, (int)dim.getHeight()/2));
                taxField.setMaximumPopupSize(new Dimension(600, (int)dim.getHeight()/2));
            }

        // Dialog width by screen width: exactly 1024 gives 1000; wider than 1280 gives 1088;
        // anything else gives 80 percent, for example 1280 gives 1024. Height is always 95 percent
        // of the screen, for example 1080 gives 1026.
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        if ((int)dim.getWidth() == 1024) {
            setPreferredSize(new Dimension(1000, (int)dim.getHeight() * 95/100));
        } else if ((int)dim.getWidth() > 1280) {
            setPreferredSize(new Dimension(1088, (int)dim.getHeight() * 95/100));
        } else {
            setPreferredSize(new Dimension((int)dim.getWidth() * 80/100, (int)dim.getHeight() * 95/100));
        }
        
        // pack applies the preferred size, and centring over the parent comes afterwards, so the
        // centring uses the final size.
        pack();
        SBSwingUtils.configureDialog(this);
        
        // Starts with the empty-list placeholder shown, since records is empty for a new estimate;
        // refreshTotals later sets it from the row count.
        setResultsVisible(false);
        setLocationRelativeTo(parent);
        
        // Fills the number field for a new estimate; loadEstimate replaces the value when editing.
        suggestEstimateNumber();

    	estimateNotesScroll.getVerticalScrollBar().setUnitIncrement(30);
    	privateNotesScroll.getVerticalScrollBar().setUnitIncrement(30);

        // Preselects the default tax so a line can be added without choosing one. The display text
        // is the tax name plus " %", and the field value is the percentage as text. Any failure is
        // only printed, which leaves the tax field empty.
        try {
    		TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
    		if (tax != null)
    			taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage()+"", tax), tax.getTaxPercentage()+"");
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        // Must run before refreshTotals below, which puts currencySymbol in front of the grand
        // total.
        loadCompanyDetails();
        
        // The price and quantity filters take the same decimalPlaces, so entered values already
        // fit the scale used in the line arithmetic.
        SBSwingUtils.setDecimalFilter(unitPriceField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(quantityField, decimalPlaces);
        
        // Draws the initial totals (zero for a new estimate) and makes sure totalNoTax and
        // totalTax are non-null before previewEstimate reads them.
        refreshTotals();
        
        // Decides once, at setup, where focus goes after the client field.
        focusPoNumberFirst = Estimate.hasPoNumbers(Common.connection);
    }    
    
    /**
     * Loads the latest company details; both failure types are only printed, leaving
     * companyDetails null, which gives an empty currency symbol here and blocks previewEstimate
     * later.
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
        if (companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }
    
    /**
     * Suggests one more than the highest numeric number among estimates not flagged deleted, and
     * sets the help tooltip to report the last number used. For example, a highest number of 41
     * puts 42 in the field and the tooltip reads "Your last estimate number is 41".
     */
    private void suggestEstimateNumber() {
        try {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            // ifnull makes the query return 0 rather than null when no estimates qualify, so the
            // suggestion starts at 1.
            GenericRawResults<String[]> qr = estimateDao.queryRaw("SELECT ifnull(max(CAST(number as integer)), 0) from estimate WHERE deleted='n'", new String[0]);
            
            int max = 0;
            // The result has one row with one column; a value that fails to parse is ignored,
            // which leaves max at 0 and the suggestion at 1.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                } catch (Exception e) {
                }
            }
            
            Integer suggestedNumber = max + 1;
            numberField.setText(suggestedNumber.toString());
            
            // A suggestion of 1 means no earlier number was found, so the tooltip keeps its
            // generic text instead of reporting a last number of 0.
            if (suggestedNumber == 1) {
                estimateNumberHelpIcon.setToolTipText("You may change the suggested estimate number according to your preferences");
            } else {
                estimateNumberHelpIcon.setToolTipText("Your last estimate number is " + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Validates the entry row, turns it into an InvoiceProductRecord appended to records, then
     * notifies the table, refreshes totals, clears the entry fields and returns focus to the
     * product field. A name that matches no stored product becomes a new Product whose deleted
     * flag is set from the saved save_products setting.
     */
    private void addProduct(ActionEvent evt) {
        try {
            // A blank or whitespace-only product name stops here before any number parsing.
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarningMessage(this, "Please supply a product/service to add to your invoice", "Warning");
                return;
            }

            // Only a zero value is rejected here; because compareTo ignores scale, "0.00" counts
            // as zero too. Text that is empty or not a number throws NumberFormatException and
            // gives the same message.
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0)
                    throw new NumberFormatException("zero");
            } catch (NumberFormatException e) {
                Messages.showErrorMessage(this, "Please supply a valid Quantity", "Error");
                return;
            }
            // Unlike quantity, a zero unit price is accepted; only text that cannot be parsed is
            // refused.
            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException e) {
                Messages.showErrorMessage(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            // The product is looked up by its exact name in the field. A match is wrapped in a
            // Product, and no match leaves null, which sends the code to the new-product branch
            // below.
            ProductEntity pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            Product product = pe==null?null:new Product(pe);
            // A tax must be selected from the suggester, not just typed, because the line stores
            // the TaxEntity held by the selected item.
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                Messages.showWarningMessage(this, "Please select a tax!", "Warning");
                return;
            }
            Tax tax = new Tax((TaxEntity) selectedItem.getObj());
            
            // New products start flagged deleted. When ask_products is "true" the user is asked
            // and the answer is stored as save_products; save_products "true" then clears the
            // flag, so the product would be kept as a normal product, otherwise it stays hidden.
            if (product == null) {
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setDeleted("y");
                
                if (Common.config.getValue("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck q =
                            new JDialogQuestionMessageWithCheck(ownerDialog, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);

                    Common.config.setValue("save_products", q.getChoice()?"true":"false");
                }
                product.setDeleted(Common.config.getValue("save_products").equals("true")?"n":"y");
                
            }
            // The description is set on the Product object before the record copies it, for found
            // and new products alike.
            product.setDescription(descriptionField.getText());
            
            // Net value is rounded first, and tax is worked out from that rounded value. For
            // example, quantity 3, price 19.99 and a 19 percent tax give 59.97 net; 59.97 x 19 /
            // 100 = 11.3943 rounds to 11.39. Dividing by 100 always ends, so the exact divide
            // cannot throw.
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

            // Quantity and price are rescaled only after the value has been computed from the
            // unscaled inputs, so the table shows them with two places, for example 3 as 3.00.
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);

            // The record keeps the product id, the Product, and separate copies of the name and
            // description, which the table edit may later change without touching the Product.
            records.add(new InvoiceProductRecord(product.getId(), product, product.getName(), 
                    product.getDescription(), quantity.toString(), price, value, taxValue, tax));

            // The new record is always the last element of records, so the insert event covers
            // only the final row index.
            JDialogIssueEstimate.ProductsTableModel ptm = (JDialogIssueEstimate.ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);

            refreshTotals();

            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");
            
            // Focus goes to the inner text field of the product autosuggester, ready for the next
            // line.
            productField.getSbTextField().requestFocus();
        } catch (SBDaoException e) {
            e.printStackTrace();
            Messages.showErrorMessage(this, e.getMessage(), "Error");
        } catch (SQLException e) {
            e.printStackTrace();
            Messages.showErrorMessage(this, e.getMessage(), "Error");
        }
    }

    /**
     * Checks the form in a fixed order, builds a complete Estimate with a copy of the client's
     * data and all product lines, and opens the report preview. Any question answered no, or any
     * failed check, resets the cursor and returns without building anything. A finalized preview
     * closes this dialog and can open a blank one for the next estimate.
     */
    private void previewEstimate(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The duplicate check is skipped when the number equals originalNumber, so an edited
            // estimate that keeps its own number raises no question.
            if (Estimate.findByNumber(Common.connection.getConnection(), numberField.getText()) != null 
                    && !originalNumber.equals(numberField.getText())) {
                if (Messages.askConfirmation(this, "You have already created an estimate with the same number. Would you like to continue?", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }

            // At most one date-order question is asked: when a higher number with an earlier issue
            // date exists, the lower-number-later-date check is skipped even if the user
            // continues.
            boolean showSecond = true;
            if (Estimate.hasHigherNumberEarlierDate(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.askConfirmation(this, "<html>You have estimates with greater estimate number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }

            // The nested if has no braces; the confirmation runs only when the outer condition is
            // true.
            if (showSecond && Estimate.hasLowerNumberLaterDate(Common.connection.getConnection(), numberField.getText(), issueDatePicker.getDate()))
                if (Messages.askConfirmation(this, "<html>You have estimates with smaller estimate number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }

            // Company details come from setupDialog; without them the estimate cannot be built.
            if (companyDetails == null) {
                Messages.showErrorMessage(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }

            // The client must be picked from the suggester; typed text alone leaves no selected
            // item.
            AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
            
            if (selectedClient == null) {
                Messages.showErrorMessage(this, "Please select a Client for your estimate!", "Error");
                setCursor(null);
                return;
            }

            // The client is reloaded by id, so the estimate copies its current stored data rather
            // than the object cached in the suggestion item.
            Client c = new Client(((Client)selectedClient.getObj()).getId());

            if (issueDatePicker.getDate() == null || validUntilPicker.getDate() == null) {
                Messages.showErrorMessage(this, "Please select an Issue Date and a Valid Until Date for your estimate!", "Error");
                setCursor(null);
                return;
            }

            // An estimate needs at least one line.
            if (records.size() <= 0) {
                Messages.showErrorMessage(this, "Please add at least one product/service to your estimate before proceeding!", "Error");
                setCursor(null);
                return;
            }

            // Colour and page size come from the last values saved in the configuration; a page
            // size that does not parse as an integer throws and ends up in the general catch at
            // the bottom.
            String color = Common.config.getValue("last_color");
            Integer page = Integer.parseInt(Common.config.getValue("last_page_size"));

            Estimate e = new Estimate();
            // Carries the edited estimate's id, or 0 for a new one.
            e.setFormerId(formerId);
            e.setColor(color);

            e.setPoNumber(poNumberField.getText());
            e.setPageSize(new PageSize(page));
            e.setNumber(numberField.getText());
            e.setIssueDate(issueDatePicker.getDate());
            e.setValidUntil(validUntilPicker.getDate());
            e.setCompanyDetails(companyDetails);
            e.setClient(c);
            e.setClientName(c.getName());
            e.setClientCode(c.getCode());

            // Client details are copied into the estimate field by field. When the shipping
            // address, city and zip are all empty, the billing values are copied into the shipping
            // fields in their place.
            e.setClientBillingAddress(c.getBillingAddress());
            e.setClientBillingCity(c.getBillingCity());
            e.setClientBillingZip(c.getBillingZip());
            e.setClientShippingAddress(c.getShippingAddress());
            e.setClientShippingCity(c.getShippingCity());
            e.setClientShippingZip(c.getShippingZip());
            
            if (e.getClientShippingAddress().isEmpty() && e.getClientShippingCity().isEmpty() && e.getClientShippingZip().isEmpty()) {
                e.setClientShippingAddress(c.getBillingAddress());
                e.setClientShippingCity(c.getBillingCity());
                e.setClientShippingZip(c.getBillingZip());
            }
            
            e.setClientEmail(c.getEmail());
            e.setClientTelephone(c.getTelephone());
            e.setClientContact(c.getContact());
            e.setIsPaid(true);
            e.setIsDraft(false);

            // The totals come from the last refreshTotals run. The grand total is the sum of tax
            // and net, rounded to decimalPlaces with half-up, as in the total label.
            BigDecimal totalNoTaxValue = totalNoTax;
            BigDecimal totalTaxValue = totalTax;
            BigDecimal totalAll = totalTax.add(totalNoTax).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
            e.setTotalNoTax(totalNoTaxValue);
            e.setTotalTax(totalTaxValue);
            e.setTotalAll(totalAll);
            e.setEstimateNotes(estimateNotesArea.getText());
            e.setInternalNotes(privateNotesArea.getText());

            e.setClientBillingState(c.getBillingState());
            // A client without a shipping state gets the billing state on the estimate.
            e.setClientShippingState((c.getShippingState() == null)?c.getBillingState():c.getShippingState());

            // Each record becomes an EstimateProduct with tax added on top, never included, and no
            // discount; the line total is the rounded net plus the rounded tax, for example 59.97
            // + 11.39 = 71.36.
            for (Record r : records) {
                InvoiceProductRecord pr = (InvoiceProductRecord) r;
                Product product = pr.getProduct();
                EstimateProduct ep = new EstimateProduct();

                ep.setProduct(product);
                ep.setName(pr.getProductName());
                ep.setDescription(pr.getDescription());
                ep.setMeasuringUnit(product.getMeasuringUnit());
                ep.setPrice(pr.getPrice());
                ep.setQuantity(pr.getQuantity());
                ep.setHasTaxIncluded(false);
                ep.setTax(pr.getTax());
                ep.setTotalNoTax(pr.getValue());
                ep.setTotalTax(pr.getTaxValue());
                ep.setTotalAll(pr.getValue().add(pr.getTaxValue()));
                ep.setIsDiscount(false);
                ep.setDiscountPercentage(0);

                e.addProduct(ep);
            }
            e.setPrintId(1);
            e.setLayoutId(1);
            e.setIsPaid(true);

            // The preview is shown before savedEstimate is set; isFinalized then decides whether
            // this dialog closes.
            ReportGenerator r = new ReportGenerator(e);
            r.showPreview();
            savedEstimate = e;
            if (r.isFinalized()) {
                dispose();
                // The follow-up dialog is a fresh blank one owned by the main frame, opened after
                // this one has been disposed.
                if (r.isNextDoc()) {
                    JDialogIssueEstimate dlg = new JDialogIssueEstimate(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }
        } catch (Exception e) {
            Messages.showErrorMessage(this, e.getMessage(), "Error");
            e.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * Temporary focus loss, such as switching windows or a popup taking focus, is ignored, so
     * fields the user may have changed are not refilled.
     */
    private void onProductFocusLost(FocusEvent evt) {
        if (evt.isTemporary()) {
            return;
        }

        fillProductDetails();
    }
    
    /**
     * Moves focus on first, to the P.O. number or product field. Then, if no client is selected
     * but text was typed, it opens the client data dialog prefilled with that name and selects the
     * new client once it is saved. The event is never read, so loadEstimate can call this with
     * null.
     */
    private void onClientFocusLost(FocusEvent evt) {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        if (focusPoNumberFirst) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }
        if (aux == null) {
            if (!clientField.getText().isEmpty()) {
                JDialogClientData jDialogClientData =
                    new JDialogClientData(this, true);
                    jDialogClientData.setName(clientField.getText());
                    jDialogClientData.setVisible(true);
                    if (jDialogClientData.saved) {
                    Client c = jDialogClientData.getClient();
                        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                        updateClientAddress();
                    }
            }
            // Returns whether or not a client was created: the saved branch has already refreshed
            // the address, and an empty field needs no update.
            return;
        }
        
        updateClientAddress();
    }

    /**
     * Builds the "Ship To" text under the client field from the selected client's shipping data,
     * falling back to billing data when the shipping parts give nothing. The label is cleared
     * first, so a missing selection or an empty result leaves it blank.
     */
    private void updateClientAddress() {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        Client client = aux == null ? null : (Client) aux.getObj();
        String address = "";
        shipToLabel.setText(address);
        if (aux == null) {
            return;
        }

        // Reloads the client by id so the label reflects stored data, including after an edit in
        // JDialogClientData.
        client = new Client(client.getId());
        // With a street address the result is two lines: the address, a break, then the zip, the
        // city followed by a comma, and the state. Without one, only the zip, city and state are
        // joined, with " ," between the non-empty parts.
        if (client.getShippingAddress() != null && !client.getShippingAddress().isEmpty()) {
            address = client.getShippingAddress();
            address += "<br>";
            address += client.getShippingZip() + " ";
            if (client.getShippingState() != null) {
                if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                    address += client.getShippingState().getCity() + ", ";
                }
                if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                    address += client.getShippingState().getState();
                }
            }
        } else {
            address += (client.getShippingZip() == null)?"":client.getShippingZip();
            if (client.getShippingState() != null) {
                if (client.getShippingState().getCity() != null && !client.getShippingState().getCity().isEmpty()) {
                    address += (address.isEmpty()?"":" ,") + client.getShippingState().getCity();
                }
                if (client.getShippingState().getState() != null && !client.getShippingState().getState().isEmpty()) {
                    address += (address.isEmpty()?"":" ,")+ client.getShippingState().getState();
                }
            }
        }
        // Gray text keeps the address visually secondary to the client name.
        shipToLabel.setForeground(Color.GRAY);

        if (!address.isEmpty()) {
            shipToLabel.setText("<html> Ship To: " + address + "</html>");
        } else {
            // Runs only when the shipping data produced nothing; billing data is formatted by the
            // same two rules and still labelled "Ship To".
            if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                address = client.getBillingAddress();
                address += "<br>";
                address += client.getBillingZip() + " ";
                if (client.getBillingState() != null) {
                    if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                        address += client.getBillingState().getCity() + ", ";
                    }
                    if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                        address += client.getBillingState().getState();
                    }
                }
            } else {
                address += (client.getBillingZip() == null)?"":client.getBillingZip();
                if (client.getBillingState() != null) {
                    if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
                        address += (address.isEmpty()?"":" ,") + client.getBillingState().getCity();
                    }
                    if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
                        address += (address.isEmpty()?"":" ,")+ client.getBillingState().getState();
                    }
                }
            }

            if (!address.isEmpty()) {
                shipToLabel.setText("<html> Ship To: " + address + "</html>");
            }
        }
    }
    
    /**
     * Opens the client editor on a fresh copy of the selected client loaded by id. Afterwards that
     * copy is reselected, so the suggester and the address label show whatever state it holds when
     * the dialog closes, whether or not it was saved.
     */
    private void editClient(MouseEvent evt) {
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
        if (selectedClient == null) {
            Messages.showErrorMessage(this, "Please select a Client for your estimate!", "Error");
            return;
        }
        
        Client c = (Client)selectedClient.getObj();
        
        Client editedClient = new Client(c.getId());
        JDialogClientData clientData = new JDialogClientData(editedClient, true, this, true);
        clientData.setVisible(true);
        
        c = editedClient;
        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
        updateClientAddress();
    }
    
    /**
     * Keeps the current initial delay only when it is nonzero, so moving between help icons does
     * not overwrite the real delay with the 0 set a moment earlier. Setting 0 shows the tooltip at
     * once.
     */
    private void onEstimateNumberHelpEntered(MouseEvent evt) {
        savedToolTipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)?ToolTipManager.sharedInstance().getInitialDelay():savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    /**
     * Restores the delay only if one was saved; the shared ToolTipManager affects every component
     * in the application, not just this dialog.
     */
    private void onEstimateNumberHelpExited(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }
    
    /**
     * Runs before the dialog applies its default close operation. If lines or a client were
     * entered and the user does not confirm, the operation is switched to do-nothing so this close
     * is skipped, then put back to dispose on a later event-queue turn for the next attempt.
     */
    private void onWindowClosing(WindowEvent evt) {
        if (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null) {
            if (Messages.askConfirmation(this, "You have already entered information on this estimate. You will    \n"
                    + "lose all data by closing the form.\n"
                    + "Are you sure you want to close the window?", "Confirmation") != JOptionPane.YES_OPTION) {
                setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                    }
                });
            }
        }

        savedEstimate = null;
    }

    /**
     * Same delay handling as the estimate-number help icon, for the P.O. number icon.
     */
    private void onPoNumberHelpEntered(MouseEvent evt) {
        savedToolTipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)?ToolTipManager.sharedInstance().getInitialDelay():savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onPoNumberHelpExited(MouseEvent evt) {
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }
    
    
    
    /**
     * Recomputes totalNoTax and totalTax from every record and rebuilds the totals area. The
     * subtotal column lists the net total, then one summed tax amount per distinct tax, in
     * first-seen order. Lines using Common.tax count in the totals but get no breakdown row, and
     * the breakdown is hidden when no line uses another tax.
     */
    private void refreshTotals() {
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        // The placeholder is shown only while the table has no rows.
        setResultsVisible(ptm.getRowCount() > 0);

        ArrayList<Record> data = ptm.getData();

        totalNoTax = BigDecimal.ZERO;
        totalTax = BigDecimal.ZERO;

        // Keys combine the tax name and percentage, for example "VAT (10%)"; the insertion-ordered
        // map lists taxes in the order their first lines appear.
        LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<>();

        boolean show = false;
        for (Record item : data) {

            InvoiceProductRecord invoicesRecord = (InvoiceProductRecord) item;
            totalNoTax = totalNoTax.add(invoicesRecord.getValue());
            totalTax = totalTax.add(invoicesRecord.getTaxValue());

            Tax tax = invoicesRecord.getTax();
            
            // Lines with the Common.tax id are skipped only for the breakdown; their value and tax
            // have already been added to the totals above.
            if (tax.getId() == Common.tax.getId())
                continue;
            show = true;
            // Lines with the same key are summed: two 10 percent lines with 100 and 50 net carry
            // 10 and 5 tax, giving one row of 15.
            if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)",
                        mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(invoicesRecord.getTaxValue()));
            } else {
                mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", invoicesRecord.getTaxValue());
            }
        }
        Set s = mp.entrySet();
        Iterator it = s.iterator();

        // Two parallel HTML labels are built so each breakdown name lines up with its amount by
        // line breaks; the first line of each is the subtotal.
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + totalNoTax.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString() + "<br>";
        while (it.hasNext()) {
            Map.Entry m = (Map.Entry) it.next();
            String key = (String) m.getKey();
            BigDecimal value = (BigDecimal) m.getValue();
            taxes += key + "<br>";
            values += value.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP) + "<br>";
        }

        taxes += "</p></html>";
        values += "</p></html>";

        subtotalLabel.setText(taxes);
        amountsLabel.setText(values);
        // show is true only if some line has a tax other than Common.tax; otherwise the subtotal
        // and tax breakdown and its separator are hidden, leaving just the Total row.
        subtotalLabel.setVisible(show);
        amountsLabel.setVisible(show);
        totalsSeparator.setVisible(show);

        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">Total</p></html>");
        // The grand total is net plus tax, rounded half-up to decimalPlaces, after the currency
        // symbol and a space, for example "$ 71.36".
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + totalTax.add(totalNoTax).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString() + "</p></html>");
    }
    
    
    
    
    /**
     * When a product is selected in the suggester, reloads it by id and fills the tax, description
     * and unit price from it, then puts 1 in the quantity field with the text selected so typing
     * replaces it. With no selection it does nothing.
     */
    private void fillProductDetails() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            // Reloading by id gives the product's current stored data rather than the entity
            // cached in the suggestion item.
            Product prod = new Product(((ProductEntity)selectedItem.getObj()).getId());
            
            TaxEntity tax = prod.getTax();

            if (tax != null) {
                // A tax flagged deleted is not offered and the tax field is cleared, except
                // Common.tax, which is selected even when flagged deleted. A product with no tax
                // leaves the tax field as it was.
                if (!tax.getDeleted().equals("y") || tax.getId() == Common.tax.getId()) {
                    taxField.selectItem(
                            new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage()+"", tax), tax.getTaxPercentage()+"");
                } else {
                    taxField.setText("");
                }
            }
            descriptionField.setText(prod.getDescription());
            // The price is shown at decimalPlaces with half-up rounding, matching the scale the
            // line arithmetic uses.
            unitPriceField.setText(prod.getPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toString());
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }

    /**
     * Prefills the dialog with an existing estimate for editing: it shows a warning banner,
     * records the id and number, selects the client, rebuilds one record per stored product line,
     * and restores the notes, numbers and dates. It is called once, after setupDialog.
     */
    private void loadEstimate(Estimate estimate) {
        JRootPane pane = SwingUtilities.getRootPane(this);

        // Replacing the glass pane makes the warning banner cover the dialog while editing.
        pane.setGlassPane(glassPane);
        glassPane.showWarning("Warning! Please be careful when editing existing documents!");
        
        setTitle("Edit Estimate");

        // formerId makes isEdit true and is later copied into the rebuilt estimate; originalNumber
        // stops previewEstimate from flagging the estimate's own number as a duplicate.
        formerId = estimate.getId();
        originalNumber = estimate.getNumber();
        originalEstimate = estimate;

        // The client is wrapped and selected in the suggester the same way a user pick would be,
        // so previewEstimate and editClient find a selected item.
        Client c = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());

        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        
        // Net and tax values are recomputed from the stored quantity, price and tax percentage
        // using the same rounding as addProduct, not read from stored totals. The stored line name
        // and description are kept, and each row is announced and the totals refreshed as it is
        // added.
        for (EstimateProductEntity item : estimateProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());

            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);

            Product product = new Product(item.getProduct());
            records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), 
                    item.getDescription(), quantity.toString(), price, value, taxValue, tax));

            JDialogIssueEstimate.ProductsTableModel ptm = (JDialogIssueEstimate.ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);

            refreshTotals();
        }

        estimateNotesArea.setText(estimate.getEstimateNotes());
        privateNotesArea.setText(estimate.getInternalNotes());
        poNumberField.setText(estimate.getPoNumber());
        numberField.setText(estimate.getNumber());

        // setDate on the picker declares PropertyVetoException; a veto is only printed, which
        // leaves that picker on its default date.
        try {
            issueDatePicker.setDate(estimate.getIssueDate());
            validUntilPicker.setDate(estimate.getValidUntil());
	}
	catch (PropertyVetoException ex) {
		ex.printStackTrace();
	}

	// Reuses the focus-lost handler to fill the ship-to label from the client just selected; it
	// also moves focus to the P.O. number or product field.
	onClientFocusLost(null);

    }
    
    private javax.swing.Box.Filler clientSpacerTall;
    private javax.swing.Box.Filler clientSpacerWide;
    private javax.swing.Box.Filler totalsSpacer;
    private javax.swing.JButton addProductButton;
    private javax.swing.JButton previewButton;
    private javax.swing.JLabel editClientIcon;
    private javax.swing.JLabel shipToLabel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel estimateNotesLabel;
    private javax.swing.JLabel estimateNumberLabel;
    private javax.swing.JLabel privateNotesLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel estimateDataLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel productServiceLabel;
    private javax.swing.JLabel quantityLabel;
    private javax.swing.JLabel issueDateLabel;
    private javax.swing.JLabel validUntilLabel;
    private javax.swing.JLabel unitPriceLabel;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JLabel poNumberLabel;
    private javax.swing.JLabel estimateNumberHelpIcon;
    private javax.swing.JLabel poNumberHelpIcon;
    private javax.swing.JLabel subtotalLabel;
    private javax.swing.JLabel totalValueLabel;
    private javax.swing.JLabel amountsLabel;
    private javax.swing.JPanel validUntilPanel;
    private javax.swing.JPanel issueDatePanel;
    private javax.swing.JPanel productsPanel;
    private javax.swing.JPanel clientPanel;
    private javax.swing.JPanel estimateNumberPanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel headerFieldsPanel;
    private JPanelNoResults noResultsPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel productEntryPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel estimateDataHeaderPanel;
    private javax.swing.JPanel totalsWrapperPanel;
    private javax.swing.JScrollPane estimateNotesScroll;
    private javax.swing.JScrollPane privateNotesScroll;
    private javax.swing.JSeparator entrySeparator;
    private javax.swing.JSeparator totalsSeparator;
    private javax.swing.JTable productsTable;
    private javax.swing.JTextArea estimateNotesArea;
    private javax.swing.JTextArea privateNotesArea;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextField poNumberField;
    private javax.swing.JTextField unitPriceField;
    private javax.swing.JTextField quantityField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField clientField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField productField;
    private brivomex.swingutils.autosuggesters.SBACPanelTextField taxField;

    /**
     * Table model over the dialog's records list, with 8 columns ending in Action. The column
     * names and widths come from this constructor; row access through getData is left to
     * SBArticoleTableModel.
     */
    public class ProductsTableModel extends SBArticoleTableModel {
        public ProductsTableModel() {
            columnNames = new String[]{"No.", "Product / Service", "Description", "QTY", "Unit Price", "Value", "TAX", "Action"};
            // The widths line up by index with the column names; the button column gets 50 pixels.
            preferredWidths = new int[]{50, 200, 200, 75, 75, 75, 75, 50};
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Action column is editable, so the edit and delete buttons can take clicks
            // while the data cells stay read-only in place; edits go through the double-click
            // dialog.
            if (col == 7) {
                return true;
            }
            return false;
        }

        @Override
        public ArrayList<Record> getData() {
            // Returns the live list, not a copy, so removeRow and replaceRow on the model change
            // records directly.
            return records;
        }
    }
    
    /**
     * Table that shows the lines with multi-line cells for name and description, opens the line
     * editor on double-click, and carries the delete and edit callbacks used by the button column.
     */
    private class ProductsTable extends SBJTable {
        int lastRow;
        
        public ProductsTable() {
            // Fixes the header at 35 pixels high; the header sits directly in a BoxLayout panel,
            // which honours minimum and maximum sizes when laying out.
            getTableHeader().setMinimumSize(new Dimension(10, 35));
            getTableHeader().setPreferredSize(new Dimension(10, 35));
            getTableHeader().setMaximumSize(new Dimension(10000, 35));
            
            // A double-click on any row edits the selected line, the same as the edit button.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        onEdit();
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Name and description use multi-line renderers so long text wraps. The Action column
            // keeps whatever renderer the base table provides, and all other columns use
            // CellLabel. A new renderer is created on every call.
            if (column == 1 || column == 2) {
                return new MultiLineCellRenderer(this);

            } else if (column == 7) {
                return super.getCellRenderer(row, column);
            } else {
                return new CellLabel();
            }

        }

        @Override
        @SuppressWarnings("unchecked")
        public TableCellEditor getCellEditor(int row, int column) {
            // Multi-line editors match the multi-line renderers in columns 1 and 2; every other
            // column uses the base editor, which serves the button column.
            if (column == 1 || column == 2) {
                return new MultiLineCellEditor(this);

            }

            return super.getCellEditor(row, column);
        }

        @Override
        public void onDelete() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            if (Messages.askConfirmation(productsPanel, "Are you sure you want to delete this product?", "Confirmation") == JOptionPane.YES_OPTION) {
                ptm.removeRow(getSelectedRow());
                refreshTotals();
            }
        }

        @Override
        public void onEdit() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            // getData returns records, so the row index maps straight to the list index.
            InvoiceProductRecord ipr = (InvoiceProductRecord) ptm.getData().get(getSelectedRow());

            Product product = ipr.getProduct();
            if (product == null) {
                Messages.showErrorMessage(this, "Product not found", "Error");
                return;
            }
            // The edit dialog gets decimalPlaces and the document type, and is owned by the outer
            // dialog through ownerDialog.
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(ownerDialog, true, ipr.getProductName(),
                    ipr.getDescription(), ipr.getQuantity(), ipr.getPrice(), ipr.getTax(), decimalPlaces, "Estimate");
            jd.setVisible(true);
            if (jd.isModified()) {
                BigDecimal quantity = jd.getQuantity();
                BigDecimal price = jd.getPrice();
                Tax tax = jd.getTax();

                // Example: quantity 2 at 10.005 with a 10 percent tax gives 20.01 net, since
                // 20.010 rounds half-up at two places, and 2.001 rounds to 2.00 tax.
                BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
                BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);

                // The replacement copies the product name and description from the edit dialog, so
                // the line can differ from the stored Product.
                ipr = new InvoiceProductRecord(product.getId(), product, jd.getProductName(),
                        jd.getDescription(), quantity.toString(), price, value, taxValue, tax);
                ptm.replaceRow(ipr, getSelectedRow());

                refreshTotals();
            }
        }
    }

    /**
     * Switches the products area between the bordered "nothing added yet" placeholder and the
     * plain table. revalidate makes the BoxLayout panel recompute space after the visibility
     * change.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            productsPanel.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            productsPanel.repaint();
            productsPanel.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }

    /**
     * True once loadEstimate has set a nonzero former id.
     */
    public boolean isEdit() {
        return formerId != 0;
    }

    /**
     * Add-new handler for the client suggester. With text already typed it only moves focus on,
     * leaving creation to onClientFocusLost. With an empty field it opens a blank client dialog
     * and selects the client once it is saved.
     */
    class AddNewClientListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            if (!clientField.getText().isEmpty()) {
                if (focusPoNumberFirst) {
                    poNumberField.requestFocus();
                } else {
                    productField.getSbTextField().requestFocus();
                }
                return;
            }

            // The outer instance is named explicitly because a bare this here would be the
            // listener.
            JDialogClientData jDialogClientData =
                    new JDialogClientData(JDialogIssueEstimate.this, true);
            jDialogClientData.setVisible(true);
            if (jDialogClientData.saved) {
                Client c = jDialogClientData.getClient();
                clientField.selectItem(
                        new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
            // Moving focus off the client field after selecting the new client sets off the
            // focus-lost handling and its ship-to update.
            clientField.getSbTextField().transferFocus();
            }
        }
    }

    /**
     * Delete handler for the client suggester: asks for confirmation, then tries a full delete
     * and, if that throws, sets the deleted flag instead. Any other error is shown. The ship-to
     * label and the edit icon are cleared whether or not the deletion went ahead.
     */
    class DeleteClientListener implements DeleteActionListener {
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client c = (Client) item.getObj();
                // The if has no braces; only the confirmed path runs the nested try.
                if (Messages.askConfirmation(JDialogIssueEstimate.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION)
                    try {
                        c.delete();
                    } catch (Exception ex) {
                        c.setDeleted(true);
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showErrorMessage(JDialogIssueEstimate.this, ex.getMessage(), "Error");
            }

            shipToLabel.setText("");
            editClientIcon.setVisible(false);

        }
    }
    
    /**
     * Add-new handler for the product suggester: opens a blank product dialog and, once the
     * product is saved, selects it and fills the entry row as a manual pick would.
     */
    class AddNewProductListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogProductData jDialogProductData =
                new JDialogProductData(JDialogIssueEstimate.this, true);
            jDialogProductData.setVisible(true);
            if (jDialogProductData.saved) {
                Product p = jDialogProductData.getProduct();
                productField.selectItem(
                        new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                
                // fillProductDetails already puts 1 in the quantity field and selects it; the next
                // three lines repeat that.
                fillProductDetails();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }

    /**
     * Delete handler for the product suggester: refuses while any line on this estimate has the
     * product's id, otherwise asks for confirmation and tries a full delete, falling back to
     * marking it deleted if that throws.
     */
    class DeleteProductListener implements DeleteActionListener {
        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product p = (Product) item.getObj();
                
                // Daca este in lista noastra, nu stergem!
                for (Record product : records) {
                    // Ids are compared with ==, so the check matches lines whose stored product id
                    // equals the suggested product's id.
                    if (p.getId() == product.getId()) {
                        Messages.showErrorMessage(JDialogIssueEstimate.this, "Product is in use on this estimate.\nYou can't delete it.", "Error");
                        return;
                    }
                }
                
                if (Messages.askConfirmation(JDialogIssueEstimate.this, "Are you sure you want to delete product \"" + p.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION)
                    try {
                        p.deleteRecord();
                    } catch (Exception ex) {
                        p.markDeleted(true);
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showErrorMessage(JDialogIssueEstimate.this, ex.getMessage(), "Error");
            }
        }
    }
    
    /**
     * Add-new handler for the tax suggester: after the taxes dialog closes, the tax it reports as
     * added, if any, is selected, and the field text is selected so typing replaces it.
     */
    class AddNewTaxListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes =
                new JDialogTaxes(JDialogIssueEstimate.this, true);
            jDialogTaxes.setVisible(true);
            
            // addedTax stays null when the dialog closes without adding a tax, in which case the
            // tax field is left untouched.
            Tax tax = jDialogTaxes.addedTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage()+"", tax), tax.getTaxPercentage()+"");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    /**
     * Observer callback. Only notifications from the client text field are handled: an argument of
     * 1 shows the edit-client icon and 2 hides it, while other values and other observables change
     * nothing.
     */
    public void update(Observable o, Object arg) {
        if (clientField.getSbTextField().isSameObservable(o)) {
            // The argument is cast to Integer and unboxed, so the client field must always send an
            // Integer here.
            if ((Integer) arg == 1) {
                editClientIcon.setVisible(true);
            } else if ((Integer) arg == 2) {
                editClientIcon.setVisible(false);
            }
        }
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Switches to the Nimbus look and feel when it is installed. Each failure is only
            // logged, so the dialog still opens with the default look.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogIssueEstimate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogIssueEstimate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogIssueEstimate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogIssueEstimate.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Builds the dialog over a throwaway frame as a new estimate and runs it by
                // itself; closing it ends the JVM.
                JDialogIssueEstimate dialog = new JDialogIssueEstimate(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
