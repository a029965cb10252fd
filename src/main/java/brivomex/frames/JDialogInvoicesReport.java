/*
 * Shows a searchable, paged invoice report and its row actions. readFilters copies the widget
 * values into query fields. InvoicesReportModel.getData turns those fields into an ORMLite query
 * over invoices not marked deleted. For each row it computes rounded totals and a payment status
 * code, then applies the status filter in memory. Delete, preview, edit and pay act on one invoice
 * by id; edit and pay rebuild only that row through addInvoiceRow. The inner table class picks
 * editors and renderers per cell and writes notes edits straight to the database.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.InvoiceRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsInvoices;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * The tableModel, table, tablePanel, resultsPanel, glassPane, sortRenderer and getRow members used
 * throughout come from JDialogBaseReport. This class supplies the filter widgets, the query and
 * the four overridden row-action hooks.
 */
public class JDialogInvoicesReport extends JDialogBaseReport {

    /**
     * Suggestion source for the client name field built in initComponents. Field initializers run
     * before the constructor body, so it already exists when initComponents passes it to
     * SBACPanelTextField.
     */
    SBACClients clientNameSuggester = new SBACClients();

    /**
     * Header texts, also passed to the model as its column keys. getCellEditor and getCellRenderer
     * find "Notes", "Status" and "Action" by their position in this array, so renaming or
     * reordering an entry changes which column gets special handling.
     */
    private static String[] columnNames = new String[]{"No.", "Client Name", "Invoice No.", "Issue Date", "Due Date", "Amount", "Tax", "Total", "Status", "Notes", "Action"};
    /**
     * Preferred pixel widths matched to columnNames by index; both arrays hold 11 entries and must
     * stay the same length.
     */
    private static int[] columnWidths = new int[]{25, 180, 60, 77, 77, 65, 65, 65, 50, 180, 60};

    /**
     * Created in the constructor only after initComponents has built the panels that hold them.
     * readFilters, onReset and setQuickMode dereference these pickers, so none of them may run
     * earlier.
     */
    SBDatePicker issueFromPicker;
    SBDatePicker issueToPicker;

    SBDatePicker dueFromPicker;
    SBDatePicker dueToPicker;

    /**
     * Filter snapshot written only by readFilters and read by getData. After readFilters the three
     * text values are LIKE patterns with % on both ends, statusQuery is the combo index as a
     * string, and none of the four dates is null.
     */
    String clientNameQuery;
    String invoiceNumberQuery;
    String statusQuery;
    Date issueFromDate;
    Date issueToDate;
    Date dueFromDate;
    Date dueToDate;
    String quickSearchQuery;

    /**
     * Tooltip delay saved when the pointer enters the quick-search help icon; 0 means nothing has
     * been saved yet.
     */
    int tooltipInitialDelay = 0;

    public JDialogInvoicesReport(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run first: the date panels filled below and the text fields read by readFilters are
        // created here.
        initComponents();
        setLocationRelativeTo(parent);

        tablePanel = invoicesTablePanel;

        // Default ranges: the issue range covers the calendar month of the latest issue date. The
        // due range starts on that month's first day and ends on the last day of the month four
        // months later. Only the day field is changed, so the time of day is carried over from the
        // latest issue date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(Invoice.getLastIssueDate(Common.connection));
        cal.set(Calendar.DATE, 1);

        Date firstDateOfMonth = cal.getTime();

        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

        Date lastDateOfMonth = cal.getTime();

        // Moving to day 1 before adding months keeps the add from clamping a long day such as 31.
        // getActualMaximum then measures the target month; for example, from month M it lands on
        // the final day of M+4, whatever its length is (28 to 31).
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, 4);

        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

        Date lastDateOfMonths = cal.getTime();

        // Each picker gets its own Date instance from cal.getTime, so later changes to cal do not
        // touch these values.
        issueFromPicker = new SBDatePicker(firstDateOfMonth);
        issueToPicker = new SBDatePicker(lastDateOfMonth);
        dueFromPicker = new SBDatePicker(firstDateOfMonth);
        dueToPicker = new SBDatePicker(lastDateOfMonths);

                issueFromPicker.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        issueToPicker.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dueFromPicker.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dueToPicker.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);


        issueFromPanel.add(issueFromPicker);
        issueToPanel.add(issueToPicker);
        dueFromPanel.add(dueFromPicker);
        dueToPanel.add(dueToPicker);

        // Fills the filter fields before the model and table exist, so any load triggered while
        // the report is set up has non-null values to query with.
        readFilters();

        filterText = "INVOICES";

        // The same array serves as display names and as column keys.
        tableModel = new InvoicesReportModel(columnNames, columnNames, columnWidths);
        // table is assigned only after tableModel exists, which is why getData checks table for
        // null before touching it.
        table = new InvoicesReportTable(tablePanel);

        // Hands the report the table panel and the no-results panel.
        setupReport(invoicesTablePanel, noInvoicesPanel, true);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // A Swing component has only one parent, so adding buttonsPanel here moves it out of
        // mainPanel. Adding legendPanel below likewise moves it out of tableWrapperPanel and onto
        // a second row spanning two columns.
        resultsPanel.addComponent(buttonsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        resultsPanel.addComponent(legendPanel, gridBagConstraints);

        // Repeated after the results panel has taken the moved components, so centering uses the
        // final size.
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    @Override
    public void onDeleteRow(int row) {
        // Ignores indexes at or past the page size and rows whose real index lies beyond the
        // loaded records, so clicks on trailing non-record rows do nothing.
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < tableModel.getRealSize()) {
            Integer id = getRow(resultsPanel.getRealRow(row)).getId();

            try {
                // The row's id is read before the confirmation, and nothing is changed unless the
                // user answers Yes.
                if (Messages.askConfirmation(this, "Are you sure you want to delete this invoice?", "Confirmation") == JOptionPane.YES_OPTION) {
                    Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
                    UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
                    // Soft delete: the row stays in the table but is flagged deleted = "y".
                    // getData selects only deleted = "n", so the reload below drops it.
                    updateBuilder.updateColumnValue("deleted", "y");
                    updateBuilder.where().eq("id", id);
                    updateBuilder.update();

                    glassPane.showSuccess("You have successfully deleted the invoice!");
                    tableModel.reloadDataAndNotify();
                }
            } catch (Exception ex) {

                // Any exception, from DAO creation or the update, ends here. The table is not
                // reloaded and no details are shown.
                glassPane.showError("This operation could not be completed!");
            }
        }

    }

    @Override
    public void onViewRow(int row) {
        // Same guard as onDeleteRow, so non-record rows open nothing.
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < tableModel.getRealSize()) {
            Integer id = getRow(resultsPanel.getRealRow(row)).getId();

            // The invoice is loaded fresh by id and given print and layout ids of 1 before being
            // handed to the report generator for an on-screen preview.
            Invoice i = new Invoice(id);
            i.setPrintId(1);
            i.setLayoutId(1);

            ReportGenerator r = new ReportGenerator(i);
            r.showPreview();

            // Repaints every row after the preview returns; the model data itself is not reloaded.
            tableModel.fireTableDataChanged();
        }

    }

    @Override
    public void onEditRow(int row) {
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < tableModel.getRealSize()) {
            Integer id = getRow(resultsPanel.getRealRow(row)).getId();

            // The modal dialog blocks here until it closes. A non-null previewInvoice is taken as
            // the edited result, and only that row is rebuilt. When it is null the row keeps its
            // old values.
            JDialogIssueInvoice jd = new JDialogIssueInvoice(this, true, new Invoice(id));
            jd.setVisible(true);

            if (jd.previewInvoice != null) {
                addInvoiceRow(jd.previewInvoice, resultsPanel.getRealRow(row));
            }
        }
    }

    @Override
    public void onPayOrConvertRow(int row) {
        if (row < resultsPanel.pagingModel.getPageSize() && resultsPanel.getRealRow(row) < tableModel.getRealSize()) {

            InvoiceRecord ir = (InvoiceRecord) getRow(resultsPanel.getRealRow(row));
            // The first test holds only when getNeedsToBePaid is greater than getIsPaid, because
            // BigDecimal.compareTo returns exactly -1, 0 or 1. The || short-circuits in that case,
            // so no question is asked. For example, needs 100.00 and paid 100.00 gives 0, so the
            // "already paid" confirmation decides.
            if (ir.getNeedsToBePaid().compareTo(ir.getIsPaid()) != 0 && ir.getNeedsToBePaid().compareTo(ir.getIsPaid()) != -1
                    || Messages.askConfirmation(this, "This invoice is already paid! Would you like to continue?", "Confirmation") == JOptionPane.YES_OPTION) {

                JDialogPay jdp = new JDialogPay(this, true, new Invoice(ir.getId()));
                jdp.setVisible(true);

                // The success message appears only if the pay dialog reports a change.
                if (jdp.isModified()) {
                    glassPane.showSuccess("You have successfully paid the invoice!");
                }

                // The row is rebuilt from a fresh database load even when the pay dialog changed
                // nothing.
                addInvoiceRow(new Invoice(ir.getId()), resultsPanel.getRealRow(row));
            }

        }
    }



    /**
     * Creates every widget before any is configured, because later add calls refer to panels built
     * further down. mainPanel holds the search panel at row 0, the table container at row 1 and
     * the buttons at row 4. pack at the end sizes the dialog from these preferred sizes.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        mainPanel = new JPanel();
        searchPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchInvoicesLabel = new JLabel();
        filtersPanel = new JPanel();
        filterButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        clientFilterPanel = new JPanel();
        clientNameLabel = new JLabel();
        invoiceNumberLabel = new JLabel();
        invoiceNumberField = new JTextField();
        // The client filter is read and cleared through getSbTextField in readFilters and onReset,
        // not through this panel itself.
        clientNameField = new SBACPanelTextField(clientNameSuggester, false, false);

        statusLabel = new JLabel();
        statusComboBox = new JComboBox();
        dateFilterPanel = new JPanel();
        dueToPanel = new JPanel();
        dueFromPanel = new JPanel();
        issueFromPanel = new JPanel();
        dueAndLabel = new JLabel();
        issuedBetweenLabel = new JLabel();
        dueBetweenLabel = new JLabel();
        quickSearchPanel = new JPanel();
        quickSearchField = new JTextField();
        quickSearchHelpLabel = new JLabel();
        issueToPanel = new JPanel();
        issuedAndLabel = new JLabel();
        quickSearchLabel = new JLabel();
        buttonsPanel = new JPanel();
        newInvoiceButton = new JButton();
        exportButton = new JButton();
        tableContainerPanel = new JPanel();
        tableWrapperPanel = new JPanel();
        invoicesTablePanel = new JPanel();
        legendPanel = new JPanel();
        redNoteLabel = new JLabel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        noInvoicesPanel = new JPanelNoResults();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Invoices Report");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        searchPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        searchHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new java.awt.GridBagLayout());

        searchInvoicesLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        searchInvoicesLabel.setText("Search Invoices");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchInvoicesLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        searchPanel.add(searchHeaderPanel, gridBagConstraints);

        filtersPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        filtersPanel.setLayout(new java.awt.GridBagLayout());

        filterButtonsPanel.setLayout(new java.awt.GridBagLayout());

        // Icons load from paths relative to the working directory, so a missing image file shows a
        // button without an icon.
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png"));
        searchButton.setText("Search");
        searchButton.setName("bSearch");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterButtonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
        resetButton.setText("Reset");
        resetButton.setName("bReset");
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReset(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterButtonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        filtersPanel.add(filterButtonsPanel, gridBagConstraints);

        clientFilterPanel.setLayout(new java.awt.GridBagLayout());

        clientNameLabel.setText("Client Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientFilterPanel.add(clientNameLabel, gridBagConstraints);

        invoiceNumberLabel.setText("Invoice Number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientFilterPanel.add(invoiceNumberLabel, gridBagConstraints);

        invoiceNumberField.setMaximumSize(new java.awt.Dimension(160, 20));
        invoiceNumberField.setMinimumSize(new java.awt.Dimension(160, 20));
        invoiceNumberField.setName("tfInvoiceNumber");
        invoiceNumberField.setPreferredSize(new java.awt.Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientFilterPanel.add(invoiceNumberField, gridBagConstraints);

        clientNameField.setMaximumSize(new java.awt.Dimension(160, 20));
        clientNameField.setMinimumSize(new java.awt.Dimension(160, 20));
        clientNameField.setName("tfClientName");
        clientNameField.setPreferredSize(new java.awt.Dimension(160, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientFilterPanel.add(clientNameField, gridBagConstraints);

        statusLabel.setText("Status");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientFilterPanel.add(statusLabel, gridBagConstraints);

        statusComboBox.setMaximumRowCount(5);
        // The order of these strings matters. readFilters stores the selected index, and getData
        // reads 0 as All, 1 as Paid, 2 as Unpaid, 3 as Partial and 4 as Overdue.
        statusComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"All", "Paid", "Unpaid", "Partial", "Overdue"}));
        statusComboBox.setBorder(null);
        statusComboBox.setMinimumSize(new java.awt.Dimension(40, 20));
        statusComboBox.setName("cbIsPaid");
        statusComboBox.setPreferredSize(new java.awt.Dimension(40, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientFilterPanel.add(statusComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        filtersPanel.add(clientFilterPanel, gridBagConstraints);

        dateFilterPanel.setLayout(new java.awt.GridBagLayout());

        dueToPanel.setMinimumSize(new java.awt.Dimension(80, 20));
        dueToPanel.setName("tfData");
        dueToPanel.setPreferredSize(new java.awt.Dimension(10, 20));
        // Each date panel is a horizontal box that holds the one picker added in the constructor.
        // ipadx 120 widens it well past its preferred width of 10.
        dueToPanel.setLayout(new javax.swing.BoxLayout(dueToPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        dateFilterPanel.add(dueToPanel, gridBagConstraints);

        issueToPanel.setMinimumSize(new java.awt.Dimension(80, 20));
        issueToPanel.setName("tfData");
        issueToPanel.setPreferredSize(new java.awt.Dimension(10, 20));
        issueToPanel.setLayout(new javax.swing.BoxLayout(issueToPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 5);
        dateFilterPanel.add(issueToPanel, gridBagConstraints);

        issueFromPanel.setMinimumSize(new java.awt.Dimension(80, 20));
        issueFromPanel.setName("tfData");
        issueFromPanel.setPreferredSize(new java.awt.Dimension(10, 20));
        issueFromPanel.setLayout(new javax.swing.BoxLayout(issueFromPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(issueFromPanel, gridBagConstraints);

        dueAndLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        dateFilterPanel.add(dueAndLabel, gridBagConstraints);

        issuedBetweenLabel.setText("Issued between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(issuedBetweenLabel, gridBagConstraints);

        dueBetweenLabel.setText("Due between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(dueBetweenLabel, gridBagConstraints);

        quickSearchPanel.setLayout(new java.awt.GridBagLayout());

        quickSearchField.setMaximumSize(new java.awt.Dimension(200, 20));
        quickSearchField.setMinimumSize(new java.awt.Dimension(200, 20));
        quickSearchField.setName("tfQuickSearch");
        quickSearchField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        quickSearchPanel.add(quickSearchField, gridBagConstraints);

        quickSearchHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        // The help text describes the quick search, which getData runs against product names,
        // invoice notes and internal notes.
        quickSearchHelpLabel.setToolTipText("Search invoices by product name, invoice notes and private notes");
        quickSearchHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Entering the icon zeroes the global tooltip delay so its tip shows at once, and leaving
        // restores it. The delay is shared by every tooltip in the application until the pointer
        // leaves.
        quickSearchHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                disableTooltipDelay(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                restoreTooltipDelay(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 2, 5, 5);
        quickSearchPanel.add(quickSearchHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The quick search row spans grid columns 1 to 3 of row 2, under both date ranges.
        dateFilterPanel.add(quickSearchPanel, gridBagConstraints);

        dueFromPanel.setMinimumSize(new java.awt.Dimension(80, 20));
        dueFromPanel.setName("tfData");
        dueFromPanel.setPreferredSize(new java.awt.Dimension(10, 20));
        dueFromPanel.setLayout(new javax.swing.BoxLayout(dueFromPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(dueFromPanel, gridBagConstraints);

        issuedAndLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        dateFilterPanel.add(issuedAndLabel, gridBagConstraints);

        quickSearchLabel.setText("Quick search");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(quickSearchLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        filtersPanel.add(dateFilterPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(filtersPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        mainPanel.add(searchPanel, gridBagConstraints);

        buttonsPanel.setLayout(new java.awt.GridBagLayout());

        newInvoiceButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        newInvoiceButton.setForeground(new java.awt.Color(35, 130, 165));
        newInvoiceButton.setIcon(new ImageIcon("./images/buttons/Page.png"));
        newInvoiceButton.setText("New Invoice");
        newInvoiceButton.setName("bNewInvoice");
        newInvoiceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewInvoice(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        buttonsPanel.add(newInvoiceButton, gridBagConstraints);

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png"));
        exportButton.setText("Export");
        exportButton.setName("bExport");
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        buttonsPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonsPanel, gridBagConstraints);

        tableContainerPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        tableContainerPanel.setLayout(new java.awt.GridBagLayout());

        tableWrapperPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));

        tableWrapperPanel.setLayout(new java.awt.GridBagLayout());

        invoicesTablePanel.setName("tableInvoices");
        invoicesTablePanel.setLayout(new javax.swing.BoxLayout(invoicesTablePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        tableWrapperPanel.add(invoicesTablePanel, gridBagConstraints);

        legendPanel.setForeground(new java.awt.Color(255, 0, 0));
        legendPanel.setLayout(new java.awt.GridBagLayout());

        redNoteLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        redNoteLabel.setForeground(new java.awt.Color(255, 0, 0));
        // readFilters hides this label at every filter read.
        redNoteLabel.setText("*Invoices in red are due today or overdue");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        legendPanel.add(redNoteLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        tableWrapperPanel.add(legendPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        tableContainerPanel.add(tableWrapperPanel, gridBagConstraints);

        resultsHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new java.awt.GridBagLayout());

        resultsLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        tableContainerPanel.add(resultsHeaderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 15, 15);
        mainPanel.add(tableContainerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        noInvoicesPanel.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Placed in the same content-pane cell, 0,0, as mainPanel.
        getContentPane().add(noInvoicesPanel, gridBagConstraints);

        pack();
    }

    /**
     * The issue dialog is modal. Afterwards the current widget values are re-read and the table
     * reloaded, whether or not an invoice was saved.
     */
    private void onNewInvoice(java.awt.event.ActionEvent evt) {
        JDialogIssueInvoice jDialogIssueInvoice = new JDialogIssueInvoice(this, true);
        jDialogIssueInvoice.setVisible(true);
        readFilters();
        tableModel.loadDataAsync();
    }

    /**
     * Filters take effect only through this copy into the query fields, so edits to the widgets do
     * nothing until Search is pressed.
     */
    private void onSearch(java.awt.event.ActionEvent evt) {
        readFilters();
        tableModel.loadDataAsync();
    }

    /**
     * Recomputes the same default ranges as the constructor and clears the text filters. Status
     * goes back to index 0 (All). No reload happens, so the table keeps its old results until
     * Search.
     */
    private void onReset(java.awt.event.ActionEvent evt) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Invoice.getLastIssueDate(Common.connection));
            cal.set(Calendar.DATE, 1);

            Date firstDateOfMonth = cal.getTime();

            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            Date lastDateOfMonth = cal.getTime();
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.MONTH, 4);

            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

            Date lastDateOfMonths = cal.getTime();
            issueFromPicker.setDate(firstDateOfMonth);
            issueToPicker.setDate(lastDateOfMonth);
            dueFromPicker.setDate(firstDateOfMonth);
            dueToPicker.setDate(lastDateOfMonths);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        quickSearchField.setText("");
        invoiceNumberField.setText("");
        clientNameField.getSbTextField().setText("");
        statusComboBox.setSelectedIndex(0);
    }

    private void onExport(ActionEvent evt) {
        // The relative name starts the chooser at "Invoices.xls" in the working directory; the
        // user may pick any other path.
        String filename = "Invoices.xls";
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();

        efc.setSelectedFile(file);
        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            // An existing file is overwritten only after a Yes; any other answer returns without
            // exporting.
            if (file.exists() && Messages.askConfirmation(this, "The file already exists. Would you like to overwrite?",
                    "Save file") != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                ArrayList<Integer> idList = new ArrayList<Integer>();

                // Collects ids by model row index, bounded by the size of the list getData
                // returns. The ids and the column layout in NameType.invoiceColumns are passed to
                // Export.exportInvoices.
                for (int i = 0; i < tableModel.getData().size(); i++) {
                    idList.add(tableModel.getRow(i).getId());
                }

                Export.exportInvoices(file, NameType.invoiceColumns, idList);
                glassPane.showSuccess("Export complete!");
            } catch (Exception e) {
                // Any exception from collecting ids or writing the file shows this message, and
                // nothing reports partial output.
                glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }

    private void disableTooltipDelay(java.awt.event.MouseEvent evt){
        // Saves the delay only when it is positive, so a second enter while it is already 0 keeps
        // the earlier value. For example, 750 is saved and the delay set to 0; a repeat enter sees
        // 0 and 750 stays.
        tooltipInitialDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : tooltipInitialDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void restoreTooltipDelay(java.awt.event.MouseEvent evt){
        // Before any enter the field is 0, and nothing is changed.
        if(tooltipInitialDelay > 0)
            ToolTipManager.sharedInstance().setInitialDelay(tooltipInitialDelay);
    }

    /**
     * true makes the structured filters usable and the quick search read-only, and false does the
     * opposite. Text fields switch with setEditable, so even when locked they can still take focus
     * and selection; the pickers, combo and button switch with setEnabled.
     */
    private void setQuickMode(boolean bQuick){
        clientNameField.getSbTextField().setEditable(bQuick);
        clientNameField.getButton().setEnabled(bQuick);
        invoiceNumberField.setEditable(bQuick);
        statusComboBox.setEnabled(bQuick);
        issueFromPicker.setEnabled(bQuick);
        issueToPicker.setEnabled(bQuick);
        dueFromPicker.setEnabled(bQuick);
        dueToPicker.setEnabled(bQuick);

        quickSearchField.setEditable(!bQuick);
    }

    private void readFilters() {
        // Hides the red legend line each time the filters are read.
        redNoteLabel.setVisible(false);

        clientNameQuery = clientNameField.getSbTextField().getText();
        invoiceNumberQuery = invoiceNumberField.getText();
        // The combo index becomes a string, for example "3" for Partial.
        statusQuery = statusComboBox.getSelectedIndex() + "";
        // An empty picker becomes an open bound: the epoch for a start date and
        // Date(Long.MAX_VALUE) for an end date. That way the between clauses in getData never
        // receive null.
        issueFromDate = issueFromPicker.getDate() == null ? new Date(0) : issueFromPicker.getDate();
        issueToDate = issueToPicker.getDate() == null ? new Date(Long.MAX_VALUE) : issueToPicker.getDate();
        dueFromDate = dueFromPicker.getDate() == null ? new Date(0) : dueFromPicker.getDate();
        dueToDate = dueToPicker.getDate() == null ? new Date(Long.MAX_VALUE) : dueToPicker.getDate();
        quickSearchQuery = quickSearchField.getText();

        // Wraps each text in % for a contains match; "ab" becomes "%ab%". Empty text gives "%%",
        // which getData uses to tell that the quick search is empty. Any % or _ the user types
        // still act as LIKE wildcards.
        clientNameQuery = "%" + clientNameQuery + "%";
        invoiceNumberQuery = "%" + invoiceNumberQuery + "%";
        quickSearchQuery = "%" + quickSearchQuery + "%";
    }

    public class InvoicesReportModel extends ReportTableModel {

        public InvoicesReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            // Passes columnNames again as the column keys, and nulls for the last two arguments.
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<Record>();

            try {
                Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);

                // SelectArg placeholders send user text as bound parameters. Their values are set
                // after prepare, which ORMLite allows because a SelectArg value is read when the
                // query executes.
                SelectArg selectClient = new SelectArg();
                SelectArg selectNumber = new SelectArg();

                // Newest issue date first. Within a date, CAST sorts the number text numerically,
                // so "10" comes before "9" in this descending order, while a plain text sort would
                // put "9" first.
                Where<InvoiceEntity, Integer> condition = invoiceDao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
                condition.like("client_name", selectClient);
                condition.and().like("number", selectNumber);
                condition.and().between("issue_date", issueFromDate, issueToDate);
                // The due-date part pairs a between test on due_date with an is-null test on
                // due_date.
                condition.and(
                        condition.between("due_date", dueFromDate, dueToDate),
                        condition.or().isNull("due_date"));

                condition.and().eq("deleted", "n");

                PreparedQuery<InvoiceEntity> prepare = condition.prepare();

                selectClient.setValue(clientNameQuery);
                selectNumber.setValue(invoiceNumberQuery);


                // A non-empty quick search replaces the whole condition. The client, number and
                // date filters are absent from the rebuilt query, while the deleted check and the
                // later status filter still apply.
                if (quickSearchQuery != null && !quickSearchQuery.equals("%%")) {
                    SelectArg selectQuick1 = new SelectArg();
                    SelectArg selectQuick2 = new SelectArg();
                    SelectArg selectQuick3 = new SelectArg();

                    Dao<InvoiceProductEntity, Integer> invoiceProductDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceProductEntity.class);

                    QueryBuilder<InvoiceProductEntity, Integer> queryBuilder = invoiceProductDao.queryBuilder();
                    // Subquery that returns only the invoice_id of product lines whose name
                    // matches; in("id", ...) below consumes it.
                    queryBuilder = queryBuilder.selectColumns(new String[]{"invoice_id"});
                    queryBuilder.setWhere(invoiceProductDao.queryBuilder().where().like("name", selectQuick1));
                    condition = invoiceDao.queryBuilder().where().like("internal_notes", selectQuick2).or().like("invoice_notes", selectQuick3).or().in("id", queryBuilder).and().eq("deleted", "n");

                    selectQuick1.setValue(quickSearchQuery);
                    selectQuick2.setValue(quickSearchQuery);
                    selectQuick3.setValue(quickSearchQuery);
                    prepare = condition.prepare();
                }

                // Runs either the structured query or the quick-search query, whichever prepare
                // holds at this point.
                List<InvoiceEntity> query = invoiceDao.query(prepare);

                for (InvoiceEntity invoice : query) {
                    // Totals are rounded to two places half-up, for example 12.345 to 12.35 and
                    // 12.344 to 12.34.
                    BigDecimal totalNoTax = invoice.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalTax = invoice.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalAll = invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);

                    // The paid sum is fetched with one query per invoice row.
                    BigDecimal totalPaidById = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId());

                    // 1 = paid, 2 = partial, 3 = partial and overdue, 4 = unpaid, 5 = unpaid and overdue
                    String statusValue = "";
                    // A total at or below the paid sum means paid; total 100.00 with 120.00 paid
                    // gives "1". Otherwise any positive payment gives "2", and none gives "4".
                    if (totalAll.compareTo(totalPaidById) == 0 || totalAll.compareTo(totalPaidById) == -1) {
                        statusValue = "1";
                    } else if (totalPaidById.compareTo(BigDecimal.ZERO) != 0 && totalPaidById.compareTo(BigDecimal.ZERO) != -1) {
                        statusValue = "2";
                    } else {
                        statusValue = "4";
                    }

                    // Due dates are compared with the current instant, time of day included, so a
                    // due date of now or earlier counts. For example, partial "2" becomes "3" and
                    // unpaid "4" becomes "5". Paid stays "1" whatever the due date.
                    if(invoice.getDueDate() != null && invoice.getDueDate().compareTo(new Date()) <= 0){
                        if(statusValue.equals("4"))
                            statusValue = "5";
                        if(statusValue.equals("2"))
                            statusValue = "3";
                    }

                    // totalAll is passed twice; the record also gets the paid sum and a wrapped
                    // Invoice, which the status renderer reads as amounts due and paid.
                    InvoiceRecord ir = new InvoiceRecord(invoice.getId(), invoice.getClientName(), invoice.getNumber(),
                            invoice.getIssueDate(), invoice.getDueDate(), totalNoTax, totalTax, totalAll, statusValue,
                            invoice.getInternalNotes(), totalAll, totalPaidById, new Invoice(invoice));


                    // Maps the combo index to status codes. 0 keeps every row, 1 keeps paid, 2
                    // keeps unpaid (4, 5), 3 keeps partial (2, 3) and 4 keeps overdue (3, 5). A
                    // partial overdue invoice therefore appears under both Partial and Overdue.
                    if (statusQuery.equals("0")) {
                        results.add(ir);
                    } else if (statusQuery.equals("1") && statusValue.equals("1")) {
                        results.add(ir);
                    } else if (statusQuery.equals("2") && statusValue.equals("4") || statusQuery.equals("2") && statusValue.equals("5")) {
                        results.add(ir);
                    } else if (statusQuery.equals("3") && statusValue.equals("2") || statusQuery.equals("3") && statusValue.equals("3")) {
                        results.add(ir);
                    } else if (statusQuery.equals("4") && statusValue.equals("3") || statusQuery.equals("4") && statusValue.equals("5")) {
                        results.add(ir);
                    }
                }
            } catch (SQLException ex) {
                // On SQLException the rows collected so far are returned, an empty list if the
                // query itself failed, and an error is shown.
                ex.printStackTrace();
                glassPane.showError("This operation could not be completed!");
            }


            // Runs after every load, failed ones included. When JTable builds its columns from the
            // model, a structure change recreates them and drops any per-column renderers and
            // editors, so the buttons and header renderers below are set again.
            fireTableStructureChanged();

            // resultsPanel and table may still be null while construction is under way, so each is
            // checked first.
            if(resultsPanel != null)
                resultsPanel.refreshPaging();

            if (table != null && table.getColumnCount() > 0) {
                // The last column, Action, gets the invoice row buttons.
                new ButtonsInvoices(table, table.getColumnCount() - 1);
            }

            if (table != null) {
                // Every column except the last, Action, gets the sort header renderer.
                for (int i = 0; i < table.getColumnCount() - 1; i++) {
                    table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
                }

                table.applyColumnWidths();
            }

            return results;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the last two columns, Notes and Action in columnNames, accept edits; all the
            // others are read-only.
            if (col == (getColumnCount() - 1) || (col == (getColumnCount() - 2))) {
                return true;
            } else {
                return false;
            }
        }
    }

    public class InvoicesReportTable extends ReportTable {

        public InvoicesReportTable(JPanel p) {
            super(p);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // The number of trailing rows with no editor: 2 when the real row count fits within
            // the page limit, 3 otherwise. With a limit of 20, 15 rows leave the last 2 table rows
            // without an editor, and 45 rows leave the last 3.
            int diff = resultsPanel.pagingModel.getRealRowCount() <= resultsPanel.pagingModel.pageLimit ? 2 : 3;
            if (row >= getRowCount() - diff) {
                return null;
            }
            // A new editor and listener are built on every call, even for columns that return the
            // base editor below.
            ColoredBasicMultiLineCellEditor mle = new ColoredBasicMultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                @Override
                public void editingStopped(ChangeEvent e) {
                    // Writes the edited text to internal_notes through a bound SelectArg, so
                    // quotes or other SQL characters in the notes are sent as data. The view row
                    // is mapped with getRealRow before the id lookup.
                    try {
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        int id = tableModel.getId(resultsPanel.getRealRow(mle.getRow()));

                        SelectArg selectNote = new SelectArg();

                        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
                        UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
                        updateBuilder.updateColumnValue("internal_notes", selectNote);
                        updateBuilder.where().eq("id", id);

                        selectNote.setValue(mle.getCellEditorValue().toString());

                        updateBuilder.update();
                        // Updates the cached record and fires a single-row update, so the new text
                        // shows without reloading the query.
                        tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[8] = mle.getCellEditorValue().toString();
                        tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()), resultsPanel.getRealRow(mle.getRow()));
                    } catch (SQLException ex) {
                        // On SQLException only the trace is printed. The cached row keeps its old
                        // text because the lines after update() are skipped.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editingCanceled(ChangeEvent e) {
                }
            });

            // Only the Notes column receives the multi-line editor.
            if (column == Arrays.asList(columnNames).indexOf("Notes")) {
                return mle;
            }

            return super.getCellEditor(row, column);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Works out how many trailing rows are bold. It starts at 2 when the page row count
            // equals the limit and 3 otherwise. The two rules below force 2 when the row count
            // reaches the limit or a single page holds every row. The last rule forces 3 on the
            // final page of several.
            int diff = resultsPanel.pagingModel.getRowCount() == resultsPanel.pagingModel.pageLimit ? 2 : 3;
            if(resultsPanel.pagingModel.getRowCount() >= resultsPanel.pagingModel.pageLimit)
                diff = 2;
            if(resultsPanel.pagingModel.getPageCount() == 1 && resultsPanel.pagingModel.getRowCount() <= resultsPanel.pagingModel.pageLimit)
                diff = 2;
            if(resultsPanel.pagingModel.getPageCount() > 1 && resultsPanel.pagingModel.getPageOffset() == resultsPanel.pagingModel.getPageCount() - 1)
                diff = 3;

            // Rows at or below the boundary are bold, and one more row counts when this is not the
            // last page. A single page gets no extra row and diff 2, so the last two rows are
            // bold. A full middle page gets diff 2 plus 1, so the last three are bold. The final
            // page of several gets diff 3, also the last three.
            if (row >= getRowCount() - diff - (resultsPanel.pagingModel.getPageOffset() != resultsPanel.pagingModel.getPageCount() - 1 ? 1 : 0)) {
                return new BoldCellLabel();
            } else if (Arrays.asList(columnNames).indexOf("Status") == column && !getValueAt(row, column).equals("")) {
                InvoiceRecord row1 = (InvoiceRecord) JDialogInvoicesReport.this.getRow(resultsPanel.getRealRow(row));
                // Column 4 of the paging model is Due Date and column 8 is Status. The flag passed
                // to YesNoCellRenderer is true when the due date is not after now and the status
                // is not "0".
                Object data = resultsPanel.pagingModel.getValueAt(row, 4);
                boolean bool = !resultsPanel.pagingModel.getValueAt(row, 8).toString().equals("0");
                if (data != null && !data.equals("") && ((Date) data).compareTo(new Date()) <= 0 && bool) {
                    return new YesNoCellRenderer(row1.getNeedsToBePaid(), row1.getIsPaid(), true, row1.getTooltip());
                } else {
                    return new YesNoCellRenderer(row1.getNeedsToBePaid(), row1.getIsPaid(), false, row1.getTooltip());
                }
            } else if (Arrays.asList(columnNames).indexOf("Notes") == column) {
                // The Notes column uses the multi-line renderer on every row, bold rows excepted.
                return new ColoredBasicMultiLineCellRenderer(table);
            } else if (column != Arrays.asList(columnNames).indexOf("Action") && row < getRowCount() - diff) {
                return new ColoredCellLabel();
            } else {
                return super.getCellRenderer(row, column);
            }
        }

        public class ColoredCellLabel extends CellLabel {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

                // Column 1, Client Name, is left-aligned; the other columns keep the base
                // alignment.
                if (c == 1) {
                    setHorizontalAlignment(JLabel.LEFT);
                }

                return cl;
            }
        }

        public class BoldCellLabel extends CellLabel {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

                // Makes the font bold and one point larger than the font the base renderer set,
                // for example 11 becomes 12.
                cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize() + 1));

                return cl;
            }
        }

        public class ColoredBasicMultiLineCellRenderer extends BasicMultiLineCellRenderer {

            public ColoredBasicMultiLineCellRenderer(SBJTable t) {
                super(t);
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                // Delegates fully to the base renderer. The cast throws ClassCastException if the
                // base ever returns something other than a JTextPane.
                JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

                return mcr;
            }
        }

        public class ColoredBasicMultiLineCellEditor extends MultiLineCellEditor {

            public ColoredBasicMultiLineCellEditor(SBJTable t) {
                super(t);
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // Delegates fully to the base editor, with the same JTextPane cast as the
                // renderer.
                JTextPane ed = (JTextPane) super.getTableCellEditorComponent(table, value, isSelected, row, column);

                return ed;
            }

        }
    }

    /**
     * Rebuilds one record with the same rounding and status codes as getData and swaps it in at a
     * real row index. The status filter is not applied again, so the row stays even if its new
     * status no longer matches, until the next search.
     */
    void addInvoiceRow(Invoice invoice, Integer row) {
        BigDecimal totalNoTax = invoice.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
        BigDecimal totalTax = invoice.getTotalTax().setScale(2, RoundingMode.HALF_UP);
        BigDecimal totalAll = invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);

        BigDecimal totalPaidById = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId());
        // the status codes of getData: 1 = paid, 2 = partial, 3 = partial and overdue, 4 = unpaid, 5 = unpaid and overdue
        boolean overdue = invoice.getDueDate() != null && invoice.getDueDate().compareTo(new Date()) <= 0;
        // Condenses getData's rules. A total at or below the paid sum gives "1", and signum() > 0
        // is the same positive-payment test. For example, total 100.00, nothing paid and a due
        // date of yesterday give signum 0 with overdue, so "5".
        String statusValue = totalAll.compareTo(totalPaidById) <= 0 ? "1" : totalPaidById.signum() > 0 ? (overdue ? "3" : "2") : (overdue ? "5" : "4");

        InvoiceRecord ir = new InvoiceRecord(invoice.getId(), invoice.getClientName(), invoice.getNumber(),
                invoice.getIssueDate(), invoice.getDueDate(), totalNoTax, totalTax, totalAll, statusValue,
                invoice.getInternalNotes(), totalAll, totalPaidById, new Invoice(invoice));

        // row is a real index; both callers pass resultsPanel.getRealRow.
        tableModel.replaceRow(ir, row);
    }

    /**
     * Widgets declared here are assigned only in initComponents.
     */
    private SBACPanelTextField clientNameField;
    private JButton newInvoiceButton;
    private JButton exportButton;
    private JButton resetButton;
    private JButton searchButton;
    private JComboBox statusComboBox;
    private JLabel clientNameLabel;
    private JLabel dueAndLabel;
    private JLabel issuedBetweenLabel;
    private JLabel dueBetweenLabel;
    private JLabel issuedAndLabel;
    private JLabel invoiceNumberLabel;
    private JLabel quickSearchLabel;
    private JLabel searchInvoicesLabel;
    private JLabel statusLabel;
    private JLabel resultsLabel;
    private JLabel quickSearchHelpLabel;
    private JLabel redNoteLabel;
    private JPanel dueToPanel;
    private JPanel dueFromPanel;
    private JPanel issueToPanel;
    private JPanel issueFromPanel;
    private JPanel invoicesTablePanel;
    private JPanel buttonsPanel;
    private JPanel mainPanel;
    private JPanel legendPanel;
    private JPanel tableContainerPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noInvoicesPanel;
    private JPanel quickSearchPanel;
    private JPanel tableWrapperPanel;
    private JPanel filtersPanel;
    private JPanel filterButtonsPanel;
    private JPanel clientFilterPanel;
    private JPanel dateFilterPanel;
    private JPanel searchPanel;
    private JPanel searchHeaderPanel;
    private JTextField invoiceNumberField;
    private JTextField quickSearchField;

    /**
     * Standalone launch. It uses Nimbus when installed, otherwise the default look. Any failure
     * while setting the look is logged and the dialog opens anyway.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The dialog is built on the event dispatch thread, as Swing requires, with a fresh JFrame
        // that is never shown as its parent.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                JDialogInvoicesReport dialog = new JDialogInvoicesReport(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the dialog ends the JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
