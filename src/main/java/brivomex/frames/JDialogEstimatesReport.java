/*
 * Shows a searchable, paged table of estimates read through ORMLite, and lets the user view, edit,
 * convert, delete and export them. loadFilters copies the search inputs into LIKE patterns and a
 * date range held in fields, and EstimatesReportModel.getData reads those fields to build its
 * query, so loadFilters runs before each load. The row actions inherited from the base report call
 * the on*Row methods, which pass the clicked row through resultsPanel.getRealRow before looking up
 * the estimate id. EstimatesReportTable chooses renderers and editors per cell: rows whose
 * valid-until date is not after now are drawn in red, the last two or three rows are bold and get
 * no editor, and note edits are written straight to the internal_notes column.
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
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.EstimateRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsEstimates;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Dialog frame with the report of estimates
 * 
 */
public class JDialogEstimatesReport extends JDialogBaseReport {
	/**
	 * Supplies the suggestions for the client name field built in initComponents.
	 */
	SBACClients searchClients = new SBACClients();

	/**
	 * Ten entries, used both as header titles and as column keys for the model, and searched by
	 * name ("Notes", "Action") when choosing editors and renderers, so renaming an entry changes
	 * that lookup.
	 */
	private static String columnNames[] = { "No.", "Client Name",
			"Estimate No.", "Issue Date", "Valid Until", "Amount", "Tax",
			"Total", "Notes", "Action" };

	/**
	 * Preferred pixel widths, one per entry of columnNames and in the same order.
	 */
	private static int columnWidths[] = { 25, 180, 70, 85, 85, 75, 75, 75, 170,
			60 };

	/**
	 * Created in the constructor, after initComponents, so their host panels already exist;
	 * loadFilters and setQuickMode must not run before this.
	 */
	SBDatePicker issuedFromPicker;
	SBDatePicker issuedToPicker;

	/**
	 * Search state written by loadFilters and read by EstimatesReportModel.getData; the three
	 * strings hold LIKE patterns wrapped in '%', not raw user text.
	 */
	String clientNameQuery;
	String estimateNumberQuery;
	Date fromDate;
	Date toDate;
	String quickSearchQuery;
	/**
	 * Tooltip initial delay saved by disableTooltipDelay; 0 means nothing has been saved yet.
	 */
	int savedToolTipDelay = 0;

	private JButton newEstimateButton;
	private JButton exportButton;
	private JButton resetButton;
	private JButton searchButton;
	private JLabel clientNameLabel;
	private JLabel issuedBetweenLabel;
	private JLabel andLabel;
	private JLabel estimateNumberLabel;
	private JLabel quickSearchLabel;
	private JLabel searchEstimatesLabel;
	private JLabel resultsLabel;
	private JLabel quickSearchHelpLabel;
	private JLabel redNoteLabel;

	private JPanel issuedToPanel;
	private JPanel issuedFromPanel;
	private JPanel estimatesTablePanel;
	private JPanel buttonsPanel;
	private JPanel mainPanel;
	private JPanel legendPanel;
	private JPanel resultsWrapperPanel;
	private JPanel resultsHeaderPanel;
	private JPanelNoResults noEstimatesPanel;
	private JPanel quickSearchPanel;
	private JPanel tableWrapperPanel;
	private JPanel searchPanel;
	private JPanel searchButtonsPanel;
	private JPanel criteriaPanel;
	private JPanel datesPanel;
	private JPanel searchBorderPanel;
	private JPanel searchHeaderPanel;

	private JTextField estimateNumberField;
	private JTextField quickSearchField;
	private SBACPanelTextField clientNameField;

	/**
	 * Creates new form JDialogEstimatesReport
	 */
	public JDialogEstimatesReport(java.awt.Frame parent, boolean modal) {
		// The fields used below are built in initComponents, so the panels exist before the date
		// pickers are added to them.
		super(parent, modal);

		initComponents();
		setLocationRelativeTo(parent);

		// Load the main panels in the base frame
		super.tablePanel = estimatesTablePanel;

		// Object creation
		Calendar cal = Calendar.getInstance();
		// The default range is the calendar month of the most recent issue date: day 14 of a
		// 30-day month becomes day 1 to day 30, and getActualMaximum gives 28 or 29 for February.
		cal.setTime(Estimate.getLastIssueDate(Common.connection));
		cal.set(Calendar.DATE, 1);
		Date firstDateOfMonth = cal.getTime();
		// The time of day from the last issue date stays on both bounds, because only the DATE
		// field is changed.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		Date lastDateOfMonth = cal.getTime();

		// The pickers start with the computed month, so the first load uses that range.
		issuedFromPicker = new SBDatePicker(firstDateOfMonth);
		issuedToPicker = new SBDatePicker(lastDateOfMonth);

		issuedFromPanel.add(issuedFromPicker);
		issuedToPanel.add(issuedToPicker);

		issuedFromPicker.setHorizontalAlignment(SwingConstants.CENTER);
		issuedToPicker.setHorizontalAlignment(SwingConstants.CENTER);

		// Must run before the model is created, so the first getData call sees filled patterns and
		// dates instead of null fields.
		loadFilters();
		super.filterText = "ESTIMATES";

		// In the dialog, set the layout, table and model for populating the
		// table
		super.tableModel = new EstimatesReportModel(columnNames, columnNames,
				columnWidths);
		// Built after tablePanel has been assigned, because the panel is passed to the table.
		super.table = new EstimatesReportTable(tablePanel);

		// Setup of the report
		setupReport(tablePanel, noEstimatesPanel, true);

		// Add the extra buttons and the legend to the results panel
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// Adding a component to a second container removes it from its first parent in Swing, so
		// buttonsPanel leaves mainPanel here and legendPanel below leaves tableWrapperPanel.
		resultsPanel.addComponent(buttonsPanel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		// The legend sits on its own row under the buttons, spanning both columns.
		resultsPanel.addComponent(legendPanel, gridBagConstraints);

		setLocationRelativeTo(parent);
		// Called a second time after setupReport, so the dialog is centred on its final size.
		SBSwingUtils.configureDialog(this);
	}
	
	/**
	 * Soft delete: sets the deleted column to "y" for the row's id. getData keeps only rows with
	 * deleted = "n", so the reload removes the row from the table. Nothing is written unless the
	 * user answers Yes.
	 */
	@Override
	public void onDeleteRow(int row) {
		// The id is read before the confirmation, through the same getRealRow mapping the other
		// row actions use.
		Integer id = getRow(resultsPanel.getRealRow(row)).getId();

		try {// Ask for confirmation
			if (Messages.askConfirmation(this,
					"Are you sure you want to delete this estimate?",
					"Confirmation") == JOptionPane.YES_OPTION) {
				Dao<EstimateEntity, Integer> estimateDao = DaoManager
						.createDao(Common.connection.getConnection(),
								EstimateEntity.class);

				UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao
						.updateBuilder();
				updateBuilder.updateColumnValue("deleted", "y");
				updateBuilder.where().eq("id", id);
				updateBuilder.update();

				glassPane.showSuccess("You have successfully deleted the estimate!");
				// Reloads from the database instead of removing the row locally, so paging and the
				// trailing rows are rebuilt.
				tableModel.reloadDataAndNotify();
			}
		} catch (Exception ex) {
			// Any failure, including a failed DAO creation, ends in this one message and the table
			// is left unchanged.
			glassPane.showError("This operation could not be completed!");
		}
	}

	/**
	 * Opens a print preview of the estimate. Clicks on rows outside the current page or past the
	 * loaded data are ignored.
	 */
	@Override
	public void onViewRow(int row) {
		// The first test catches rows beyond the page size; the second catches a mapped index at
		// or past the number of loaded records, which has no estimate behind it.
		if (row >= resultsPanel.pagingModel.getPageSize()
				|| resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
			return;
		}
		Integer id = getRow(resultsPanel.getRealRow(row)).getId();

		Estimate estimate = new Estimate(id);
		// Print id and layout id are both fixed at 1 before the report is generated.
		estimate.setPrintId(1);
		estimate.setLayoutId(1);
		ReportGenerator r = new ReportGenerator(estimate);
		r.showPreview();

		// Repaints the table after the preview returns; the data itself is not reloaded.
		tableModel.fireTableDataChanged();
	}

	/**
	 * Opens the estimate in the modal issue dialog and, if it was saved, replaces only that row
	 * instead of reloading the whole report.
	 */
	@Override
	public void onEditRow(int row) {
		if (row >= resultsPanel.pagingModel.getPageSize()
				|| resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
			return;
		}
		Integer id = getRow(resultsPanel.getRealRow(row)).getId();

		JDialogIssueEstimate dialog = new JDialogIssueEstimate(this, true,
				new Estimate(id));
		// setVisible blocks because the dialog is modal, so savedEstimate is read only after it
		// closes.
		dialog.setVisible(true);

		// A null savedEstimate means the dialog closed without saving, so the row stays as it was.
		if (dialog.savedEstimate != null) {
			updateRow(dialog.savedEstimate, resultsPanel.getRealRow(row));
		}
	}
	
	/**
	 * Opens the invoice dialog with the estimate's data. If a conversion record already exists,
	 * the user must confirm before a second invoice is started.
	 */
	@Override
	public void onPayOrConvertRow(int row) {
		if (row >= resultsPanel.pagingModel.getPageSize()
				|| resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
			return;
		}
		Integer id = getRow(resultsPanel.getRealRow(row)).getId();

		// If the estimate has already been converted
		try {
			// A failed lookup is swallowed by the empty catch below, so the dialog then opens
			// without asking.
			if (EstimateConversion.findByEstimateId(Common.connection.getConnection(), id) != null) {
				// Notify user
				if (Messages
						.askConfirmation(
								this,
								"You have already converted the selected estimate to an invoice. Do you wish to continue?",
								"Confirmation") != JOptionPane.YES_OPTION) {
					return;
				}
			}
		} catch (Exception e) {}

		// Nothing is reloaded afterwards, so the report keeps its current rows.
		new JDialogIssueInvoice(this, true, new Estimate(id)).setVisible(true);
	}
	
	/**
	 * Builds a record in the same shape and with the same rounding getData uses, so an edited row
	 * looks like a freshly loaded one; row is the index in the full result list, not the visible
	 * row.
	 */
	void updateRow(Estimate estimate, Integer row) {
		// HALF_UP at two places turns 12.345 into 12.35 and 12.344 into 12.34.
		BigDecimal totalNoTax = estimate.getTotalNoTax().setScale(2,
				RoundingMode.HALF_UP);
		BigDecimal totalTax = estimate.getTotalTax().setScale(2,
				RoundingMode.HALF_UP);
		BigDecimal totalAll = estimate.getTotalAll().setScale(2,
				RoundingMode.HALF_UP);

		EstimateRecord record = new EstimateRecord(estimate.getId(),
				estimate.getClientName(), estimate.getNumber(),
				estimate.getIssueDate(), estimate.getValidUntil(), totalNoTax,
				totalTax, totalAll, estimate.getInternalNotes());

		// Writes the record in place; filters are not checked again, so an edited estimate stays
		// listed even if it no longer matches the search.
		tableModel.replaceRow(record, row);
	}
	
	/**
	 * Builds the component tree with GridBagLayout: the search box (criteria on the left, dates
	 * and quick search on the right) above the results box. The constructor later moves the
	 * buttons and legend into the base report's resultsPanel.
	 */
	private void initComponents() {
		mainPanel = new JPanel();
		searchBorderPanel = new JPanel();
		searchHeaderPanel = new JPanel();
		searchEstimatesLabel = new JLabel();
		searchPanel = new JPanel();
		searchButtonsPanel = new JPanel();
		searchButton = new JButton();
		resetButton = new JButton();
		criteriaPanel = new JPanel();
		clientNameLabel = new JLabel();
		estimateNumberLabel = new JLabel();
		estimateNumberField = new JTextField();
		// Non-editable autosuggest field; its inner text field is what loadFilters and
		// resetFilters read and clear.
		clientNameField = new SBACPanelTextField(
				searchClients, false, false);
		datesPanel = new JPanel();
		issuedToPanel = new JPanel();
		issuedFromPanel = new JPanel();
		issuedBetweenLabel = new JLabel();
		quickSearchPanel = new JPanel();
		quickSearchField = new JTextField();
		quickSearchHelpLabel = new JLabel();
		andLabel = new JLabel();
		quickSearchLabel = new JLabel();
		buttonsPanel = new JPanel();
		newEstimateButton = new JButton();
		exportButton = new JButton();
		resultsWrapperPanel = new JPanel();
		tableWrapperPanel = new JPanel();
		estimatesTablePanel = new JPanel();
		legendPanel = new JPanel();
		redNoteLabel = new JLabel();
		resultsHeaderPanel = new JPanel();
		resultsLabel = new JLabel();
		noEstimatesPanel = new JPanelNoResults();

		// DISPOSE_ON_CLOSE frees the dialog when it closes; main adds its own listener so that the
		// standalone launch exits.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Estimates Report");
		getContentPane().setLayout(new GridBagLayout());

		mainPanel.setBackground(new Color(229, 235, 242));
		mainPanel.setLayout(new GridBagLayout());

		searchBorderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1,
				true));
		searchBorderPanel.setLayout(new GridBagLayout());

		searchHeaderPanel.setBackground(new Color(253, 253, 253));
		searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1,
				new Color(203, 209, 213)));
		searchHeaderPanel.setLayout(new GridBagLayout());

		searchEstimatesLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		searchEstimatesLabel.setText("Search Estimates");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		searchHeaderPanel.add(searchEstimatesLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		searchBorderPanel.add(searchHeaderPanel, gridBagConstraints);

		searchPanel.setBorder(BorderFactory
				.createLineBorder(new Color(203, 209, 213)));
		searchPanel.setLayout(new GridBagLayout());

		searchButtonsPanel.setLayout(new GridBagLayout());

		// Icons are loaded by path relative to the working directory, so they show only when the
		// program starts from the folder that holds ./images.
		searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
		searchButton.setText("Search"); // NOI18N
		searchButton.setName("bSearch");
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				search(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		searchButtonsPanel.add(searchButton, gridBagConstraints);

		resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png")); // NOI18N
		resetButton.setText("Reset"); // NOI18N
		resetButton.setName("bReset"); // NOI18N
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				resetFilters(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		searchButtonsPanel.add(resetButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		searchPanel.add(searchButtonsPanel, gridBagConstraints);

		criteriaPanel.setLayout(new GridBagLayout());

		clientNameLabel.setText("Client Name"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		criteriaPanel.add(clientNameLabel, gridBagConstraints);

		estimateNumberLabel.setText("Estimate Number"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		criteriaPanel.add(estimateNumberLabel, gridBagConstraints);

		estimateNumberField.setMaximumSize(new Dimension(160, 20));
		estimateNumberField.setMinimumSize(new Dimension(160, 20));
		estimateNumberField.setName("tfInvoiceNumber");
		estimateNumberField.setPreferredSize(new Dimension(160, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		criteriaPanel.add(estimateNumberField, gridBagConstraints);

		clientNameField.setMaximumSize(new Dimension(160, 20));
		clientNameField.setMinimumSize(new Dimension(160, 20));
		clientNameField.setName("tfClientName");
		clientNameField.setPreferredSize(new Dimension(160, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		criteriaPanel.add(clientNameField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		searchPanel.add(criteriaPanel, gridBagConstraints);

		datesPanel.setLayout(new GridBagLayout());

		issuedToPanel.setMinimumSize(new Dimension(80, 20));
		issuedToPanel.setName("tfData"); // NOI18N
		issuedToPanel.setPreferredSize(new Dimension(10, 20));
		issuedToPanel.setLayout(new BoxLayout(issuedToPanel,
				BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		// The 120-pixel internal padding widens the date cell well past the panel's preferred
		// width of 10.
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		datesPanel.add(issuedToPanel, gridBagConstraints);

		issuedFromPanel.setMinimumSize(new Dimension(80, 20));
		issuedFromPanel.setName("tfData"); // NOI18N
		issuedFromPanel.setPreferredSize(new Dimension(10, 20));
		issuedFromPanel.setLayout(new BoxLayout(issuedFromPanel,
				BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(issuedFromPanel, gridBagConstraints);

		issuedBetweenLabel.setText("Issued between"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(issuedBetweenLabel, gridBagConstraints);

		quickSearchPanel.setLayout(new GridBagLayout());

		quickSearchField.setMaximumSize(new Dimension(200, 20));
		quickSearchField.setMinimumSize(new Dimension(200, 20));
		quickSearchField.setName("tfQuickSearch"); // NOI18N
		quickSearchField.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		quickSearchPanel.add(quickSearchField, gridBagConstraints);

		quickSearchHelpLabel.setIcon(new ImageIcon(
				"./images/buttons/ico_help.png")); // NOI18N
		// The tooltip lists what the quick search matches, which agrees with the fields used in
		// getData: product name, estimate notes and internal notes.
		quickSearchHelpLabel
				.setToolTipText("Search estimates by product name, estimate notes and private notes");
		quickSearchHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Entering and leaving the help icon switches the shared tooltip delay to 0 and back, so
		// this tooltip appears at once.
		quickSearchHelpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				disableTooltipDelay(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				restoreTooltipDelay(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 2, 5, 5);
		quickSearchPanel.add(quickSearchHelpLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		datesPanel.add(quickSearchPanel, gridBagConstraints);

		andLabel.setText("and"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 10, 5, 10);
		datesPanel.add(andLabel, gridBagConstraints);

		quickSearchLabel.setText("Quick search"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		datesPanel.add(quickSearchLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		searchPanel.add(datesPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		searchBorderPanel.add(searchPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(15, 15, 15, 15);
		mainPanel.add(searchBorderPanel, gridBagConstraints);

		buttonsPanel.setLayout(new GridBagLayout());

		newEstimateButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
		newEstimateButton.setForeground(new Color(35, 130, 165));
		newEstimateButton.setIcon(new ImageIcon("./images/buttons/Page.png")); // NOI18N
		newEstimateButton.setText("New Estimate"); // NOI18N
		newEstimateButton.setName("bNewInvoice");
		newEstimateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				newEstimate(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		buttonsPanel.add(newEstimateButton, gridBagConstraints);

		exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png")); // NOI18N
		exportButton.setText("Export"); // NOI18N
		exportButton.setName("bExport");
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				exportEstimates(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		buttonsPanel.add(exportButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		// Placed at grid row 4 here, but the constructor moves it into resultsPanel, so this
		// position only applies until then.
		mainPanel.add(buttonsPanel, gridBagConstraints);

		resultsWrapperPanel.setBorder(new LineBorder(new Color(195, 210, 219),
				1, true));
		resultsWrapperPanel.setLayout(new GridBagLayout());

		tableWrapperPanel.setBorder(BorderFactory.createLineBorder(new Color(203,209,213)));
		tableWrapperPanel.setLayout(new GridBagLayout());

		estimatesTablePanel.setName("tableInvoices"); // NOI18N
		estimatesTablePanel.setLayout(new BoxLayout(estimatesTablePanel,
				BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		tableWrapperPanel.add(estimatesTablePanel, gridBagConstraints);

		legendPanel.setForeground(new Color(255, 0, 0));
		legendPanel.setLayout(new GridBagLayout());

		redNoteLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		redNoteLabel.setForeground(new Color(255, 0, 0));
		// Hidden by loadFilters at the start of every search and shown by getData as soon as one
		// loaded estimate has a valid-until date at or before now.
		redNoteLabel
				.setText("*Estimates in red are valid until today or expired");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		legendPanel.add(redNoteLabel, gridBagConstraints);		
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The legend starts in the table wrapper, but the constructor moves it into resultsPanel.
		tableWrapperPanel.add(legendPanel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		resultsWrapperPanel.add(tableWrapperPanel, gridBagConstraints);

		resultsHeaderPanel.setBackground(new Color(253, 253, 253));
		resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0,
				1, new Color(203, 209, 213)));
		resultsHeaderPanel.setLayout(new GridBagLayout());

		resultsLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		resultsLabel.setText("Results"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		resultsWrapperPanel.add(resultsHeaderPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(0, 15, 15, 15);
		mainPanel.add(resultsWrapperPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		// mainPanel has no explicit grid position; as the first component added it lands in cell
		// (0,0).
		getContentPane().add(mainPanel, gridBagConstraints);

		noEstimatesPanel.setLabel("There are no results for your search criteria...");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The no-results panel is placed in the same cell (0,0) as mainPanel.
		getContentPane().add(noEstimatesPanel, gridBagConstraints);

		// pack sizes the dialog before the constructor adds the pickers, so the constructor's
		// second setLocationRelativeTo centres it again.
		pack();
	}

	/**
	 * The issue dialog is modal, so the reload below runs only after it closes, and the new
	 * estimate can show up if it matches the current filters.
	 */
	private void newEstimate(ActionEvent evt) {
		JDialogIssueEstimate dialog = new JDialogIssueEstimate(this, true);
		dialog.setVisible(true);
		// Reads the filters again in case the search fields were edited while the dialog was open.
		loadFilters();
		tableModel.loadDataAsync();
	}

	/**
	 * The filters are read only when Search is pressed; typing in the fields alone does not change
	 * the next load.
	 */
	private void search(ActionEvent evt) {
		loadFilters();
		tableModel.loadDataAsync();
	}

	/**
	 * Restores the default month range and empties the text fields, but does not reload; the table
	 * changes on the next Search.
	 */
	private void resetFilters(ActionEvent evt) {
		try {
			Calendar cal = Calendar.getInstance();
			// Same month calculation as the constructor, so Reset goes back to the month of the
			// latest issue date, not the current month.
			cal.setTime(Estimate.getLastIssueDate(Common.connection));
			cal.set(Calendar.DATE, 1);
			Date firstDateOfMonth = cal.getTime(); // Set to first date of month

			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
			Date lastDateOfMonth = cal.getTime(); // Set to last date of month

			issuedFromPicker.setDate(firstDateOfMonth);
			issuedToPicker.setDate(lastDateOfMonth);
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}

		// Empty fields become "%%" in loadFilters, which getData treats as no quick search and
		// which LIKE matches against any non-null value.
		quickSearchField.setText("");
		estimateNumberField.setText("");
		clientNameField.getSbTextField().setText("");
	}

	/**
	 * Writes the ids of the estimates in the current result set to an Excel file through Export;
	 * the file name offered by default is Estimates.xls in the chooser's starting folder.
	 */
	private void exportEstimates(ActionEvent evt) {
		String filename = "Estimates.xls";
		File file = new File(filename);

		JFileChooser fileChooser = new JFileChooser();

		// Display save dialog
		fileChooser.setSelectedFile(file);
		// Returns APPROVE_OPTION only when the user confirms a file; cancel or close leaves the
		// method without writing.
		int returnVal = fileChooser.showSaveDialog(this);

		// If the user pressed Save
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Get the chosen file
			file = fileChooser.getSelectedFile();

			// An existing file is overwritten only after a Yes; any other answer stops before ids
			// are collected.
			if (file.exists()) {
				// Ask for confirmation
				if (Messages.askConfirmation(this,
						"The file already exists. Would you like to overwrite?",
						"Save file") != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Collect the IDs of all listed estimates
			try {
				// getData is this report's query method, so the size used here comes from a query
				// with the filters from the last loadFilters call.
				ArrayList<Integer> idList = new ArrayList<Integer>();

				for (int index = 0; index < tableModel.getData().size(); index++) {

					idList.add(tableModel.getRow(index).getId());
				}

				// Export gets only ids plus the column set; it reads the estimate details itself.
				Export.exportEstimates(file, NameType.estimateColumns, idList);
				glassPane.showSuccess("Export complete!");
			} catch (Exception e) {
				// A file that another program holds open is a common cause of failure, which is
				// why the message asks the user to close it.
				glassPane
						.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
			}
		}
	}

	/**
	 * Saves the global initial delay only when it is positive, so a second enter while the delay
	 * is still 0 keeps the value saved first.
	 */
	private void disableTooltipDelay(MouseEvent evt) {
		savedToolTipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager
				.sharedInstance().getInitialDelay() : savedToolTipDelay);
		// ToolTipManager.sharedInstance() is application-wide, so until the mouse leaves, every
		// tooltip in the program shows without a delay.
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	/**
	 * Does nothing when no positive delay was saved, which leaves the delay at 0 if it was 0 from
	 * the start.
	 */
	private void restoreTooltipDelay(MouseEvent evt) {
		if (savedToolTipDelay > 0) {
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
		}
	}

	/**
	 * true enables the detailed filters and locks the quick search; false does the reverse, so
	 * only one kind of search can be edited at a time.
	 */
	private void setQuickMode(boolean bQuick) {
		clientNameField.getSbTextField().setEditable(bQuick);
		clientNameField.getButton().setEnabled(bQuick);
		estimateNumberField.setEditable(bQuick);
		issuedFromPicker.setEnabled(bQuick);
		issuedToPicker.setEnabled(bQuick);
		quickSearchField.setEditable(!bQuick);
	}

	/**
	 * Copies the current inputs into the query fields. Must run before a load, because getData
	 * reads only these fields, not the widgets.
	 */
	private void loadFilters() {
		// Hidden here so that getData shows it again only when the new results contain a row at or
		// past its valid-until date.
		redNoteLabel.setVisible(false);
		clientNameQuery = clientNameField.getSbTextField().getText();
		estimateNumberQuery = estimateNumberField.getText();
		// With no from-date the lower bound becomes the epoch (new Date(0)), so the between clause
		// has no effective lower limit.
		fromDate = (issuedFromPicker.getDate() == null ? new Date(0)
				: issuedFromPicker.getDate());
		// With no to-date the upper bound becomes new Date(Long.MAX_VALUE), so the range stays
		// open at the top.
		toDate = (issuedToPicker.getDate() == null ? new Date(Long.MAX_VALUE)
				: issuedToPicker.getDate());
		quickSearchQuery = quickSearchField.getText();

		// Wrapping in '%' makes LIKE a substring match: "12" matches estimate numbers "12", "112"
		// and "120"; empty input gives "%%".
		clientNameQuery = "%" + clientNameQuery + "%";
		estimateNumberQuery = "%" + estimateNumberQuery + "%";
		quickSearchQuery = "%" + quickSearchQuery + "%";
	}

	/**
	 * Loads estimate rows for the table and, after each load, rebuilds the header renderers, the
	 * Action buttons and the column widths.
	 */
	public class EstimatesReportModel extends ReportTableModel {

		public EstimatesReportModel(String[] columnNames, String[] columns,
				int[] preferredColumnWidths) {
			// columnNames is passed as both the titles and the column keys; the two trailing nulls
			// go to base-class parameters.
			super(columnNames, columns, preferredColumnWidths, null, null);
		}

		/**
		 * Runs the filtered query and turns each entity into an EstimateRecord. On SQLException it
		 * shows an error and returns the rows collected so far, possibly none.
		 */
		@Override
		public ArrayList<Record> getData() {
			ArrayList<Record> results = new ArrayList<Record>();

			try {
				// Get the DAO for entities and build query
				Dao<EstimateEntity, Integer> estimateDao = DaoManager
						.createDao(Common.connection.getConnection(),
								EstimateEntity.class);

				// Create query arguments for future use and build database
				// query
				SelectArg selectClient = new SelectArg(), selectNumber = new SelectArg();
				// Rows are sorted by issue date, newest first, then by number cast to an integer,
				// so "10" comes before "9" instead of after it as text order would place it.
				Where<EstimateEntity, Integer> condition = estimateDao
						.queryBuilder().orderByRaw( 
						" issue_date DESC, CAST(number as integer) DESC ")
						.where().like("client_name", selectClient).and()
						.like("number", selectNumber).and()
						.between("issue_date", fromDate, toDate).and()
						.eq("deleted", "n");
				// Prepared before the arguments receive values; SelectArg values are bound when
				// the query runs, so user text is passed as a parameter, not spliced into the SQL.
				PreparedQuery<EstimateEntity> prepare = condition.prepare();

				// LIKE patterns from loadFilters, already wrapped in '%'.
				selectClient.setValue(clientNameQuery);
				selectNumber.setValue(estimateNumberQuery);

				// A non-empty quick search replaces the whole query, so the client, number and
				// date filters do not apply while it is set.
				if (quickSearchQuery != null && !quickSearchQuery.equals("%%")) {
					// Create query arguments for future use and build
					// database query
					SelectArg selectQuick1 = new SelectArg(), selectQuick2 = new SelectArg(), selectQuick3 = new SelectArg();

					// Get the DAO for entities and build query
					Dao<EstimateProductEntity, Integer> estimateProductDao = DaoManager
							.createDao(Common.connection.getConnection(),
									EstimateProductEntity.class);
					QueryBuilder<EstimateProductEntity, Integer> queryBuilder = estimateProductDao
							.queryBuilder();
					// The inner query returns only estimate_id, which is what the in() clause
					// below compares with the estimate id.
					queryBuilder = queryBuilder
							.selectColumns(new String[] { "estimate_id" });

					// Estimates are matched through their product lines: any estimate with at
					// least one product whose name matches the pattern is included.
					queryBuilder.setWhere(estimateProductDao.queryBuilder()
							.where().like("name", selectQuick1));

					// Matches by internal notes, estimate notes or product name, keeping only rows
					// not marked deleted; this query has no ordering, unlike the detailed search.
					condition = estimateDao
							.queryBuilder()
							.where()
							.like("internal_notes", selectQuick2)
							.or()
							.like("estimate_notes", selectQuick3)
							.or()
							.in("id", queryBuilder)
							.and().eq("deleted", "n");

					// One SelectArg per placeholder; the same pattern is bound three times because
					// each argument object is bound to a single placeholder.
					selectQuick1.setValue(quickSearchQuery);
					selectQuick2.setValue(quickSearchQuery);
					selectQuick3.setValue(quickSearchQuery);

					prepare = condition.prepare();
				}

				// Get the values from the database
				List<EstimateEntity> query = estimateDao.query(prepare);

				for (EstimateEntity estimate : query) {
					// Round amounts to 2 decimal places
					BigDecimal totalNoTax = estimate.getTotalNoTax().setScale(
							2, RoundingMode.HALF_UP);
					// Same two-place HALF_UP rounding as updateRow, so loaded and edited rows
					// match.
					BigDecimal totalTax = estimate.getTotalTax().setScale(2,
							RoundingMode.HALF_UP);
					BigDecimal totalAll = estimate.getTotalAll().setScale(2,
							RoundingMode.HALF_UP);

					EstimateRecord record = new EstimateRecord(estimate.getId(),
							estimate.getClientName(), estimate.getNumber(),
							estimate.getIssueDate(), estimate.getValidUntil(),
							totalNoTax, totalTax, totalAll,
							estimate.getInternalNotes());

					// compareTo includes the time of day, so an estimate valid until earlier today
					// already counts and shows the red legend.
					if (estimate.getValidUntil().compareTo(new Date()) <= 0) {
						redNoteLabel.setVisible(true);
					}

					// Add to results
					results.add(record);
				}
			} catch (SQLException ex) {
				// Only SQLException is caught here; other exceptions leave this method.
				ex.printStackTrace();
				glassPane.showError("This operation could not be completed!");
			}

			// A structure change rebuilds the table's columns, which drops per-column renderers
			// and widths; the steps below put them back after every load.
			fireTableStructureChanged();

			// Null during construction, before setupReport has created the results panel.
			if (resultsPanel != null) {
				resultsPanel.refreshPaging();
			}

			if (table != null && table.getColumnCount() > 0) {
				// Attaches the action buttons to the last column (Action).
				new ButtonsEstimates(table, table.getColumnCount() - 1);
			}

			if (table != null) {
				// Stops before the last column, so the Action column keeps its own header and gets
				// no sort renderer.
				for (int index = 0; index < table.getColumnCount() - 1; index++) {
					table.getColumnModel().getColumn(index)
							.setHeaderRenderer(sortRenderer);
				}

				// Reapplies the preferred widths, which the column rebuild above resets.
				table.applyColumnWidths();
			}

			return results;
		}

		/**
		 * Only the last two columns, Notes (index 8) and Action (index 9), are editable, so notes
		 * can be typed into and the buttons can receive clicks.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == getColumnCount() - 1 || col == getColumnCount() - 2) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Table with per-cell editors and renderers: notes get a multi-line editor that saves to the
	 * database, expired rows are coloured red and the trailing rows are bold.
	 */
	public class EstimatesReportTable extends ReportTable {

		public EstimatesReportTable(JPanel panel) {
			super(panel);
		}

		/**
		 * Builds a new editor and listener on every call; returning null for the last rows means
		 * JTable starts no edit there.
		 */
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			// Two rows at the bottom have no editor when all rows fit within pageLimit, three
			// otherwise.
			int diff = (resultsPanel.pagingModel.getRealRowCount() <= resultsPanel.pagingModel.pageLimit ? 2
					: 3);

			if (row >= getRowCount() - diff) {
				return null;
			}

			// The editor uses the enclosing report's table field, not this instance, though both
			// refer to the same table once the constructor assigns it.
			ColoredBasicMultiLineCellEditor mle = new ColoredBasicMultiLineCellEditor(
					table);
			// The listener belongs to this editor instance only, so each edit session saves
			// through its own listener.
			mle.addCellEditorListener(new CellEditorListener() {

				@Override
				public void editingStopped(ChangeEvent e) {
					// Looks up the id through the editor's row mapped by getRealRow, so the update
					// reaches the estimate shown on the current page.
					try {
						// Save the edited note
						MultiLineCellEditor mle = (MultiLineCellEditor) e
								.getSource();
						int id = tableModel
								.getId(resultsPanel.getRealRow(mle.getRow()));

						// The note is bound through a SelectArg, so quotes and other characters in
						// it are sent as a parameter value, not as SQL.
						SelectArg selectNote = new SelectArg();

						Dao<EstimateEntity, Integer> estimateDao = DaoManager
								.createDao(Common.connection.getConnection(),
										EstimateEntity.class);

						UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao
								.updateBuilder();
						updateBuilder.updateColumnValue("internal_notes",
								selectNote);
						updateBuilder.where().eq("id", id);
						// The value is set after the statement is built and before update() runs,
						// which is when it is bound.
						selectNote.setValue(mle.getCellEditorValue().toString());
						updateBuilder.update();

						// Also writes the note into the loaded record and fires a row update, so
						// the table shows the new text without a reload.
						tableModel
								.getRow(resultsPanel.getRealRow(mle.getRow())).values[7] = mle
								.getCellEditorValue().toString(); // Update
																	// note.
						tableModel.fireTableRowsUpdated(
								resultsPanel.getRealRow(mle.getRow()),
								resultsPanel.getRealRow(mle.getRow()));
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				}

				// Cancelling leaves both the database and the loaded record as they were.
				@Override
				public void editingCanceled(ChangeEvent e) {
				}

			});

			// Return different editors depending on field
			if (column == Arrays.asList(columnNames).indexOf("Notes")) {
				// Only the Notes column gets the multi-line editor; other columns use the base
				// editor and the listener built above is not used.
				return mle;
			} else {
				return super.getCellEditor(row, column);
			}
		}

		/**
		 * Picks a renderer per cell: bold for the trailing rows, multi-line red-aware for Notes,
		 * the base renderer for Action, and the red-aware label for the remaining data rows.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// diff is the number of trailing rows, chosen below from the paging state; later tests
			// override earlier ones.
			int diff = (resultsPanel.pagingModel.getRowCount() == resultsPanel.pagingModel.pageLimit ? 2
					: 3);
			// A full page or more resets diff to 2.
			if (resultsPanel.pagingModel.getRowCount() >= resultsPanel.pagingModel.pageLimit) {
				diff = 2;
			}
			// A single page that fits within pageLimit also gives 2.
			if ((resultsPanel.pagingModel.getPageCount() == 1)
					&& (resultsPanel.pagingModel.getRowCount() <= resultsPanel.pagingModel.pageLimit)) {
				diff = 2;
			}
			// The last page of a multi-page result gives 3, overriding the tests above.
			if (resultsPanel.pagingModel.getPageCount() > 1
					&& resultsPanel.pagingModel.getPageOffset() == (resultsPanel.pagingModel
							.getPageCount() - 1)) {
				diff = 3;
			}

			// Off the last page one more row is added: with diff 2 the last three rows are bold.
			// On the last page of several pages, diff 3 with no extra row also makes three; a
			// single page makes two.
			if (row >= getRowCount()
					- diff
					- (resultsPanel.pagingModel.getPageOffset() != (resultsPanel.pagingModel
							.getPageCount() - 1) ? 1 : 0)) {
				// A new renderer object is created for every cell that is painted.
				return new BoldCellLabel();
			} else if (Arrays.asList(columnNames).indexOf("Notes") == column) {
				// Checked before the Action test, so Notes cells never reach the plain coloured
				// label.
				return new ColoredBasicMultiLineCellRenderer(table);
			} else if (column == Arrays.asList(columnNames).indexOf("Action")) {
				return super.getCellRenderer(row, column);
			} else if (row < getRowCount() - diff) {
				// Data rows above the trailing rows get the label that turns red for expired
				// estimates.
				return new ColoredCellLabel();
			} else {
				return super.getCellRenderer(row, column);
			}
		}

		/**
		 * Label renderer that turns the text red when the row's valid-until date is at or before
		 * now.
		 */
		public class ColoredCellLabel extends CellLabel {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int r,
					int c) {
				CellLabel cl = (CellLabel) super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, r, c);

				// Column 4 of the paging model is Valid Until; r is the visible row index,
				// matching the paging model's rows.
				Object row = resultsPanel.pagingModel.getValueAt(r, 4);
				// A missing or empty value becomes now, and the later new Date() is not earlier
				// than that, so such rows are always drawn red.
				Date d = ((row == null || row.toString().isEmpty()) ? new Date()
						: (Date) row);

				// Only red is ever set here; non-expired rows keep whatever colour the base label
				// gave them.
				if (d.compareTo(new Date()) <= 0) {
					cl.setForeground(Color.RED);
				}

				// Column 1 is Client Name, aligned left.
				if (c == 1) {
					setHorizontalAlignment(javax.swing.JLabel.LEFT);
				}

				return cl;
			}
		}

		/**
		 * Renderer for the trailing rows: the base label in bold, one point larger, so 11-point
		 * text becomes 12-point bold.
		 */
		public class BoldCellLabel extends CellLabel {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int r,
					int c) {
				CellLabel cl = (CellLabel) super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, r, c);

				// Builds the font from the current name and size on each call, so it grows by one
				// point from the label's current font.
				cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl
						.getFont().getSize() + 1));

				return cl;
			}
		}

		/**
		 * Multi-line Notes renderer that turns the text red for expired rows, using the same
		 * valid-until test as ColoredCellLabel.
		 */
		public class ColoredBasicMultiLineCellRenderer extends
				BasicMultiLineCellRenderer {

			public ColoredBasicMultiLineCellRenderer(SBJTable t) {
				super(t);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int r,
					int c) {
				JTextPane mcr = (JTextPane) super
						.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, r, c);

				// Same column-4 lookup and empty-means-now rule as ColoredCellLabel, so rows
				// without a date are red here too.
				Object row = resultsPanel.pagingModel.getValueAt(r, 4);
				Date d = ((row == null || row.toString().isEmpty()) ? new Date()
						: (Date) row);

				if (d.compareTo(new Date()) <= 0) {
					// Changes the foreground of the text pane's "selected" style itself, not a
					// copy.
					Style style = mcr.getStyle("selected");
					StyleConstants.setForeground(style, Color.RED);
					// Offset 0 with length 0 targets the paragraph at the start of the document,
					// so only the first paragraph is styled; replace=true drops its other
					// paragraph attributes.
					mcr.getStyledDocument().setParagraphAttributes(0, 0, style,
							true);
				}

				return mcr;
			}
		}

		/**
		 * Multi-line editor for Notes that keeps the red text while an expired row is being
		 * edited, so the colour matches the renderer.
		 */
		public class ColoredBasicMultiLineCellEditor extends
				MultiLineCellEditor {

			public ColoredBasicMultiLineCellEditor(SBJTable t) {
				super(t);
			}

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				JTextPane ed = (JTextPane) super
						.getTableCellEditorComponent(table, value, isSelected,
								row, column);

				// Here row is the editor's view row, used for the same column-4 lookup and the
				// same red rule as the renderers.
				Object rowData = resultsPanel.pagingModel.getValueAt(row, 4);
				Date d = ((rowData == null || rowData.toString().isEmpty()) ? new Date()
						: (Date) rowData);

				if (d.compareTo(new Date()) <= 0) {
					Style style = ed.getStyle("selected");
					StyleConstants.setForeground(style, Color.RED);
					ed.getStyledDocument().setParagraphAttributes(0, 0, style,
							true);
				}

				return ed;
			}
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Set Nimbus look and feel
		try {
			// Uses Nimbus when it is installed; otherwise the default look and feel stays.
			for (UIManager.LookAndFeelInfo info : UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			// Each failure is only logged and the dialog still opens with the default look and
			// feel.
			Logger.getLogger(JDialogEstimatesReport.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(JDialogEstimatesReport.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(JDialogEstimatesReport.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			Logger.getLogger(JDialogEstimatesReport.class.getName()).log(
					Level.SEVERE, null, ex);
		}
		/*
		 * Create and display the dialog
		 */
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Created on the event dispatch thread as Swing requires, with a new invisible
				// frame as parent; the constructor already queries the database.
				JDialogEstimatesReport dialog = new JDialogEstimatesReport(
						new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {

					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						// Exits the whole JVM when the window closes, for standalone runs only.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
}
