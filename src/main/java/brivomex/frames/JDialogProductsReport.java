/*
 * Shows a searchable table of products that are not marked deleted, filtered by a name pattern and
 * a unit price range, and lets the user add, view, edit, delete, import and export products and
 * edit descriptions in place. The constructor builds the widgets, copies the search fields into
 * searchPattern, lowPriceText and highPriceText, and then installs ProductsReportModel and
 * ProductsReportTable into the inherited report fields. ProductsReportModel.getData reads only
 * those copied fields, so Search has to call readSearchFields before reloading. Row actions turn
 * the clicked row into a model row with resultsPanel.getRealRow before reading or changing the
 * model.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Product;
import brivomex.entities.ProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.ProductRecord;
import brivomex.frames.records.Record;
import brivomex.swingutils.ButtonsProducts;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LeftCellLabel;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

public class JDialogProductsReport extends JDialogBaseReport {

    /**
     * Suggestions for the name field get a condition fragment that, by its text, keeps only rows
     * whose deleted flag is 'n'. This is the same flag value that getData filters on.
     */
    SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    /**
     * Headers are also looked up by their exact text ("Description", "Action", "Product / Service
     * Name") in isCellEditable, getCellRenderer and getCellEditor. Renaming a header here changes
     * which column gets the multi-line editor and renderer and which cells are editable.
     */
    private static String[] columnNames = {"No.",
                                           "Product / Service Name",
                                           "Description",
                                           "Unit Price",
                                           "TAX",
                                           "Action"};
    /**
     * Preferred widths, one for each header in columnNames and in the same order. Both arrays have
     * six entries and must stay the same length.
     */
    private static int[] columnWidths = {
                                         5,
                                         200,
                                         200,
                                         100,
                                         100,
                                         50
    };
    /**
     * Search values copied by readSearchFields and read by getData. searchPattern is already
     * wrapped in % signs. An empty price text means getData uses the lowest or highest price in
     * the table.
     */
    String searchPattern;
    String lowPriceText;
    String highPriceText;
    private JButton newProductButton;
    private JButton exportButton;
    private JButton importButton;
    private JButton resetButton;
    private JButton searchButton;
    private JLabel nameLabel;
    private JLabel unitPriceLabel;
    private JLabel searchHeaderLabel;
    private JLabel andLabel;
    private JLabel resultsLabel;
    private JPanel productsTablePanel;
    private JPanel outerPanel;
    private JPanel toolbarPanel;
    private JPanel contentPanel;
    private JPanel resultsOuterPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noProductsPanel;
    private JPanel tableContainer;
    private JPanel filterPanel;
    private JPanel buttonsPanel;
    private JPanel fieldsPanel;
    private JPanel searchOuterPanel;
    private JPanel searchHeaderPanel;
    private JTextField highPriceField;
    private JTextField lowPriceField;
    private SBACPanelTextField productSearchField;

    /**
     * Creates the products / services report dialog.
     */
    public JDialogProductsReport(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Fills the search copies before the model exists. getData calls isEmpty on the price
        // texts, so it would throw NullPointerException if they were still null.
        readSearchFields();

        // Runs after initComponents has called pack, so the dialog is centred using its packed
        // size.
        this.setLocationRelativeTo(parent);

        // Fills the inherited tablePanel, tableModel and table before setupReport runs. The model
        // receives columnNames as both its names argument and its columns argument.
        tablePanel = productsTablePanel;
        tableModel = new ProductsReportModel(columnNames, columnNames, columnWidths);
        table = new ProductsReportTable(tablePanel);
        setupReport(productsTablePanel, noProductsPanel, false);

        // Puts the toolbar (New, Import, Export) into the results panel, anchored to the east.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        resultsPanel.addComponent(toolbarPanel, gridBagConstraints);

        SBSwingUtils.configureDialog(this);
    }

    @Override
    public void onEditRow(int row) {
        // Maps the clicked view row to its model row and opens the product dialog with a third
        // argument of true; onViewRow passes false. After a save, the product is read again by id,
        // and only this row's values are replaced with a fresh ProductRecord. The query is not run
        // again. The tax is formatted as percentage plus " %", the same way getData formats it.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        JDialogProductData jdpd = new JDialogProductData(JDialogProductsReport.this, true, true, new Product(id));
        jdpd.setVisible(true);
        if (jdpd.saved) {
            Product product = new Product(id);
            getRow(resultsPanel.getRealRow(row)).values = new ProductRecord(product.getId(),
                    product.getName(),
                    product.getDescription(),
                    product.getPrice(),
                    product.getTax().getTaxPercentage() + " %").values;
            // Reads the first value of the row that was just replaced, so the message shows the
            // data as saved.
            glassPane.showSuccess("You have successfully updated the record \"" + getRow(resultsPanel.getRealRow(row)).values[0] + "\" !");
            tableModel.fireTableDataChanged();
        }
    }

    @Override
    public void onDeleteRow(int row) {
        // The id is read before the confirmation dialog opens. Any exception from the confirmation
        // or from the mark-as-deleted fallback reaches the outer catch and shows the generic
        // error.
        final Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        try {
            if (Messages.askConfirmation(JDialogProductsReport.this, "Are you sure you want to delete record \"" + tableModel.getRow(resultsPanel.getRealRow(row)).getValueAt(0) + "\" ?", "Confirmation") == JOptionPane.YES_OPTION) {

                try {
                    Product.deleteById(Common.connection.getConnection(), id);
                } catch (Exception e) {
                    // the product cannot be removed, so it is only marked as deleted
                    Product.markDeletedById(Common.connection.getConnection(), id, true);
                }
                // Built before the reload, while the model row still holds the deleted record.
                // After reloadDataAndNotify, the same index can point to a different product.
                glassPane.showSuccess("You have successfully deleted the record \"" + getRow(resultsPanel.getRealRow(row)).values[0] + "\" !");
                // Runs the query again. Rows that were only marked deleted also disappear, because
                // getData keeps only rows whose deleted flag is 'n'.
                tableModel.reloadDataAndNotify();
            }
        } catch (Exception ex) {
            glassPane.showError("This operation could not be completed!");
        }
    }

    @Override
    public void onViewRow(int row) {
        // Same flow as onEditRow except that the dialog gets false as its third argument. If that
        // dialog still reports saved, the row is refreshed in the same way.
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        JDialogProductData jdpd = new JDialogProductData(JDialogProductsReport.this, true, false, new Product(id));
        jdpd.setVisible(true);
        if (jdpd.saved) {
            Product product = new Product(id);
            getRow(resultsPanel.getRealRow(row)).values = new ProductRecord(product.getId(),
                    product.getName(),
                    product.getDescription(),
                    product.getPrice(),
                    product.getTax().getTaxPercentage() + " %").values;
            glassPane.showSuccess("You have successfully updated the record \"" + getRow(resultsPanel.getRealRow(row)).values[0] + "\" !");
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Builds the dialog's widgets and layout. The content pane holds noProductsPanel at cell
     * (0,0), outerPanel with its search and results areas, and the toolbar at (0,1).
     * noProductsPanel is later passed to setupReport together with the table panel.
     */
    private void initComponents() {

        noProductsPanel = new JPanelNoResults();
        outerPanel = new JPanel();
        contentPanel = new JPanel();
        searchOuterPanel = new JPanel();
        filterPanel = new JPanel();
        buttonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        fieldsPanel = new JPanel();
        nameLabel = new JLabel();
        unitPriceLabel = new JLabel();
        andLabel = new JLabel();
        lowPriceField = new JTextField();
        highPriceField = new JTextField();
        // Created with the suggester that the field initializer has already built. Field
        // initializers run before the constructor body calls this method.
        productSearchField = new SBACPanelTextField(productSuggester, false, false);
        searchHeaderPanel = new JPanel();
        searchHeaderLabel = new JLabel();
        resultsOuterPanel = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        tableContainer = new JPanel();
        productsTablePanel = new JPanel();
        toolbarPanel = new JPanel();
        newProductButton = new JButton();
        importButton = new JButton();
        exportButton = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Products / Services Report");
        getContentPane().setLayout(new GridBagLayout());

        noProductsPanel.setLabel("There are no results for your search criteria...");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(noProductsPanel, gridBagConstraints);

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        contentPanel.setBackground(new Color(229, 235, 242));
        contentPanel.setLayout(new GridBagLayout());

        searchOuterPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchOuterPanel.setLayout(new GridBagLayout());

        filterPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        filterPanel.setLayout(new GridBagLayout());

        buttonsPanel.setLayout(new GridBagLayout());

        // ImageIcon with a String argument reads a file, so "./images/..." is resolved against the
        // process working directory, not the classpath.
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch");
        searchButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset");
        resetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onReset(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The buttons sit in row 1 of filterPanel, under fieldsPanel in row 0.
        filterPanel.add(buttonsPanel, gridBagConstraints);

        fieldsPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Product / Service Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(nameLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit price between");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(unitPriceLabel, gridBagConstraints);

        andLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(andLabel, gridBagConstraints);

        lowPriceField.setName("tfLow");
        // The low and high price fields share the same 105×20 preferred size, so the two bounds
        // line up on either side of "and".
        lowPriceField.setPreferredSize(new Dimension(105, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(lowPriceField, gridBagConstraints);

        highPriceField.setName("tfHigh");
        highPriceField.setPreferredSize(new Dimension(105, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(highPriceField, gridBagConstraints);

        productSearchField.setMinimumPopupSize(new Dimension(250, 100));
        productSearchField.setName("tfProductService");
        productSearchField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Spans columns 1 to 3, so the name field covers the low field, the "and" label and the
        // high field in the row below.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(productSearchField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        filterPanel.add(fieldsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1D;
        searchOuterPanel.add(filterPanel, gridBagConstraints);

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());

        // Style 0 is Font.PLAIN; the New Product button below uses style 1, Font.BOLD.
        searchHeaderLabel.setFont(new Font("Tahoma", 0, 12));
        searchHeaderLabel.setText("Search Products / Services");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchHeaderLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchOuterPanel.add(searchHeaderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1D;
        // The 15-pixel bottom inset separates the search box from the results box under it.
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        contentPanel.add(searchOuterPanel, gridBagConstraints);

        resultsOuterPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsOuterPanel.setLayout(new GridBagLayout());

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());

        resultsLabel.setFont(new Font("Tahoma", 0, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The header sits at gridy 1 and the table container at gridy 2. Row 0 is empty, so only
        // the relative order keeps the header above the table.
        resultsOuterPanel.add(resultsHeaderPanel, gridBagConstraints);

        tableContainer.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        tableContainer.setLayout(new GridBagLayout());

        productsTablePanel.setName("tableProducts");
        // A line-axis box layout; this is the panel given to ProductsReportTable and setupReport
        // in the constructor.
        productsTablePanel.setLayout(new BoxLayout(productsTablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        tableContainer.add(productsTablePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        resultsOuterPanel.add(tableContainer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.1D;
        contentPanel.add(resultsOuterPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        // No gridx or gridy is set, so GridBagLayout places outerPanel relative to the components
        // added before it.
        getContentPane().add(outerPanel, gridBagConstraints);

        toolbarPanel.setLayout(new GridBagLayout());

        newProductButton.setFont(new Font("Tahoma", 1, 11));
        newProductButton.setForeground(new Color(35, 130, 165));
        newProductButton.setIcon(new ImageIcon("./images/buttons/Box_add.png")); // NOI18N
        newProductButton.setText("New Product / Service");
        newProductButton.setName("bNewProduct");
        newProductButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onNewProduct(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        toolbarPanel.add(newProductButton, gridBagConstraints);

        importButton.setIcon(new ImageIcon("./images/buttons/Page_import.png")); // NOI18N
        importButton.setText("Import");
        importButton.setName("bImport");
        importButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onImport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        toolbarPanel.add(importButton, gridBagConstraints);

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport");
        exportButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        toolbarPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        getContentPane().add(toolbarPanel, gridBagConstraints);

        // Sizes the dialog from the preferred sizes set above.
        pack();
    }

    private void onNewProduct(ActionEvent evt) {
        // The two-argument constructor is the one used for creating a product. The edit and view
        // paths pass an existing Product.
        JDialogProductData jDialogProductData = new JDialogProductData(this, true);
        jDialogProductData.setVisible(true);
        if (jDialogProductData.saved) {
            glassPane.showSuccess("You have successfully added the record \"" + jDialogProductData.product.getName() + "\" !");
            // Uses a full reload instead of inserting one row, because the new product's position
            // depends on the name sort and the current filter.
            tableModel.loadDataAsync();
        }
    }

    private void onImport(ActionEvent evt) {
        // The reload runs as soon as setVisible returns, whether or not anything was imported.
        new JDialogImportExcelEx(this, JDialogImportExcelEx.PRODUCTS).setVisible(true);
        tableModel.loadDataAsync();
    }

    private void onExport(ActionEvent evt) {

        // The default file name is resolved relative to the working directory and only preselects
        // a name in the chooser.
        String filename = "Products & Services.xls";
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);

        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            // Asks before overwriting only when the chosen file already exists. A new file is
            // written without asking.
            if (!file.exists() || Messages.askConfirmation(this, "The file already exists. Would you like to overwrite?", "Save file") == JOptionPane.YES_OPTION) {
                try {
                    // The loop bound calls getData, which runs the search query again with the
                    // current search copies. The ids are read from the model's stored rows by
                    // model index; unlike the row actions, these indexes are not mapped through
                    // getRealRow.
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    for (int i = 0; i < tableModel.getData().size(); i++) {
                        idList.add(tableModel.getRow(i).getId());
                    }
                    Export.exportProducts(file, NameType.productColumns, idList);
                    glassPane.showSuccess("Export complete!");
                } catch (Exception e) {
                    // Any failure, including one from building the id list, ends up here.
                    glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
                }
            }
        }
    }

    private void onSearch(ActionEvent evt) {
        // Without this copy, the reload would still use the values from the previous search.
        readSearchFields();
        tableModel.loadDataAsync();
    }

    private void onReset(ActionEvent evt) {
        // Only clears the inputs. The search copies and the shown results stay unchanged until
        // Search is pressed again.
        productSearchField.getSbTextField().setText("");
        highPriceField.setText("");
        lowPriceField.setText("");
    }

    private void readSearchFields() {
        // Copies the three inputs into the fields getData reads, turning null into "". For
        // example, typing pen gives "%pen%". An empty name gives "%%", which matches every
        // non-null name. The price texts stay raw and are parsed in getData.
        searchPattern = productSearchField.getSbTextField().getText();
        lowPriceText = lowPriceField.getText();
        highPriceText = highPriceField.getText();

        if (searchPattern == null) {
            searchPattern = "";
        }

        if (lowPriceText == null) {
            lowPriceText = "";
        }

        if (highPriceText == null) {
            highPriceText = "";
        }
        // wrapped for the LIKE clause of the search query
        searchPattern = "%" + searchPattern + "%";
    }

    /**
     * An inner class, so getData reads the dialog's search copies and uses its glassPane,
     * resultsPanel and table.
     */
    public class ProductsReportModel extends ReportTableModel {

        public ProductsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        /**
         * Runs two queries. The first gets the highest and lowest price over all products,
         * including deleted ones, cast to REAL. Those values stand in for a blank bound. The
         * second gets the filtered rows, sorted by lowercase name. Any SQLException or bad price
         * leaves the list empty, but the table refresh steps after the try block still run.
         */
        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<Record>();
            try {
                Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
                // On an empty table, MAX and MIN return NULL. The null checks below then turn both
                // bounds into 0.
                GenericRawResults<String[]> queryRaw = productsDao.queryRaw("select max(CAST(price AS REAL)), min(CAST(price AS REAL)) from products", new String[0]);
                String[] minmax = queryRaw.getResults().get(0);
                BigDecimal max = new BigDecimal(minmax[0] == null ? "0" : minmax[0]);
                BigDecimal min = new BigDecimal(minmax[1] == null ? "0" : minmax[1]);

                // All four values are bound through ? placeholders. BETWEEN includes both ends, so
                // low "10" and high "20" keep prices 10 and 20. If low is above high, for example
                // low "50" and high "20", no rows match. A typed price that BigDecimal cannot
                // parse, such as "12,5", "abc" or " 10" with a leading space, throws
                // NumberFormatException and shows the price message.
                GenericRawResults<String[]> qr = productsDao.queryRaw("SELECT p.id, p.name, p.description, p.measuring_unit, p.price, p.has_tax_included, t.id, t.tax_name, t.tax_percentage, t.is_default_tax FROM `products` p INNER JOIN taxes t ON p.tax_id=t.id " + " WHERE ((p.`name` LIKE ? AND CAST(p.`price` AS REAL) BETWEEN ? AND ? ) AND p.`deleted` = ? ) ORDER BY lower(p.name) ASC",
                        new String[]{searchPattern,
                                     lowPriceText.isEmpty() ? min.toString() : new BigDecimal(lowPriceText).toString(),
                                     highPriceText.isEmpty() ? max.toString() : new BigDecimal(highPriceText).toString(),
                                     "n"
                        });
                for (String[] rowData : qr) {
                    // Uses the selected columns at positions 0 (id), 1 (name), 2 (description), 4
                    // (price) and 8 (tax percentage). The price must be a numeric string, or the
                    // BigDecimal constructor throws.
                    results.add(new ProductRecord(Integer.parseInt(rowData[0]), rowData[1], rowData[2], new BigDecimal(rowData[4]), rowData[8] + " %"));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                glassPane.showError("This operation could not be completed!");
            } catch (NumberFormatException ex) {
                glassPane.showError("Please enter a valid price!");
            }
            // When a JTable creates its columns from the model, this rebuilds the TableColumn
            // objects and drops any header renderers and widths set on them. The action buttons,
            // sort headers and widths are therefore set again below.
            this.fireTableStructureChanged();
            // The model is created in the constructor before table is assigned, so resultsPanel
            // and table may still be null when this runs.
            if (resultsPanel != null) {
                resultsPanel.refreshPaging();
            }
            if (table != null && table.getColumnCount() > 0) {
                // Uses the last column as the button column, which matches "Action" as long as it
                // stays last in columnNames.
                new ButtonsProducts(table, table.getColumnCount() - 1);
            }
            if (table != null) {
                // Every column except the last gets the sort header renderer, so the Action column
                // is never given one.
                for (int i = 0; i < table.getColumnCount() - 1; i++) {
                    table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
                }
                table.applyColumnWidths();
            }
            return results;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // JTable only starts a cell editor where this returns true. With the current headers,
            // columns 2 (Description) and 5 (Action) are editable and all others return false.
            if (Arrays.asList(columnNames).indexOf("Description") == col || Arrays.asList(columnNames).indexOf("Action") == col) {
                return true;
            }
            return false;
        }
    }

    public class ProductsReportTable extends ReportTable {

        public ProductsReportTable(JPanel panel) {
            super(panel);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // A new renderer is returned on every call. The description column (index 2) gets the
            // multi-line renderer, the name column (index 1) gets LeftCellLabel, and all other
            // columns use the default.
            if (Arrays.asList(columnNames).indexOf("Description") == column) {
                return new BasicMultiLineCellRenderer(table);
            } else if (Arrays.asList(columnNames).indexOf("Product / Service Name") == column) {
                return new LeftCellLabel();
            } else {
                return super.getCellRenderer(row, column);
            }
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // A new editor with its own listener is built on every call, but it is returned only
            // for the Description column.
            final MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                @Override
                public void editingStopped(ChangeEvent e) {
                    try {
                        // saves the edited description and updates the table row
                        final MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        // Maps the edited view row to its model row, then writes the editor's text
                        // to that product's description column with an UPDATE limited to id = id.
                        int id = tableModel.getId(resultsPanel.getRealRow(mle.getRow()));
                        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
                        UpdateBuilder<ProductEntity, Integer> updateBuilder = productDao.updateBuilder();
                        updateBuilder.updateColumnValue("description", mle.getCellEditorValue().toString());
                        updateBuilder.where().eq("id", id);
                        updateBuilder.update();
                        // Updates values[1] only after the database update has succeeded, so the
                        // table shows the saved text without running the query again. If an
                        // SQLException is thrown, this line is skipped and only a stack trace is
                        // printed.
                        tableModel.getRow(resultsPanel.getRealRow(mle.getRow())).values[1] = mle.getCellEditorValue().toString();
                        // Sends an update event only for the one changed model row.
                        tableModel.fireTableRowsUpdated(resultsPanel.getRealRow(mle.getRow()), resultsPanel.getRealRow(mle.getRow()));
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editingCanceled(ChangeEvent e) {
                }
            });
            if (column == Arrays.asList(columnNames).indexOf("Description")) {
                return mle;
            } else {
                return super.getCellEditor(row, column);
            }
        }
    }

    /**
     * Starts the dialog on its own. It uses the Nimbus look and feel if it is installed and
     * otherwise keeps the default, logging any failure to set it.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The dialog is built on the event dispatch thread. A new, unshown JFrame serves as its
        // parent.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                JDialogProductsReport dialog = new JDialogProductsReport(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window ends the JVM. DISPOSE_ON_CLOSE alone would leave the
                        // parent frame holding the process open.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
