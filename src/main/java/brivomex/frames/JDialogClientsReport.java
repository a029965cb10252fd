/*
 * Shows a searchable, paged list of clients not flagged as deleted, with edit, view and delete
 * actions on each row and toolbar buttons to add, import and export clients. Search reads the text
 * field into searchPattern, and each load runs ClientsReportModel.getData, which queries matching
 * ClientEntity rows, turns each into a ClientRecord through toRecord, and re-applies the action
 * buttons, header renderers and column widths. Row actions map the clicked row through
 * resultsPanel.getRealRow before reading its id, then either patch that row in place or reload the
 * whole model. A delete removes the client or, if that throws, only flags it, and either way it
 * drops out of later searches.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;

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
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.entities.ClientEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.ClientRecord;
import brivomex.frames.records.Record;
import brivomex.swingutils.ButtonsClients;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LeftCellLabel;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * The clients report: search by name; new, edit, view and delete a client; export and import (.xls).
 */
public class JDialogClientsReport extends JDialogBaseReport {

    /**
     * Field initializers run before the constructor body, so this suggester already exists when
     * initComponents passes it to clientSearchField; its extra condition matches the deleted = 'n'
     * filter used by getData.
     */
    SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    /**
     * The names and widths are matched by index and both hold eight entries. The last column,
     * "Action", receives the ButtonsClients buttons in getData and is left out of the sort header
     * renderer and the left-aligned cell renderer.
     */
    private static String[] columnNames = {"No.", "Client Name", "Contact", "Address", "Email", "Phone", "Details", "Action"};
    private static int[] columnWidths = {5, 180, 120, 180, 140, 100, 160, 60};
    /**
     * State shared between readSearchFields, which writes it, and getData, which binds it into the
     * LIKE query on each load.
     */
    String searchPattern;

    public JDialogClientsReport(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Runs before the model is created, so the first load already has a pattern; an empty
        // field gives "%%", which matches every non-null name.
        readSearchFields();

        this.setLocationRelativeTo(parent);

        tablePanel = clientsTablePanel;
        // The model is built before table is assigned, which is why getData checks table and
        // resultsPanel for null before touching them.
        tableModel = new ClientsReportModel(columnNames, columnNames, columnWidths);
        table = new ClientsReportTable(tablePanel);
        setupReport(clientsTablePanel, noClientsPanel, false);

        // toolbarPanel is built in initComponents but only placed here, into resultsPanel,
        // anchored to the east edge.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        resultsPanel.addComponent(toolbarPanel, gridBagConstraints);

        SBSwingUtils.configureDialog(this);
    }

    /**
     * Builds the row shown in the table, joining the billing address and city into one Address
     * value. Both parts are trimmed, and the ", " separator is added only when an address is
     * already present. For address " 12 Main St " and city "Springfield" the result is "12 Main
     * St, Springfield"; a null address with that city gives "Springfield"; a null or blank city
     * leaves the address alone.
     */
    static ClientRecord toRecord(Client client) {
        String address = client.getBillingAddress() == null ? "" : client.getBillingAddress().trim();
        if (client.getBillingCity() != null && !client.getBillingCity().trim().isEmpty()) {
            address += (address.isEmpty() ? "" : ", ") + client.getBillingCity().trim();
        }
        return new ClientRecord(client.getId(), client.getName(), client.getContact(), address, client.getEmail(),
                client.getTelephone(), client.getDetails());
    }

    @Override
    public void onEditRow(int row) {
        showClient(row, true);
    }

    @Override
    public void onViewRow(int row) {
        showClient(row, false);
    }

    /**
     * editable decides whether JDialogClientData opens for editing or read-only viewing. The view
     * row index is converted through resultsPanel.getRealRow each time before the record is read.
     */
    private void showClient(int row, boolean editable) {
        Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        JDialogClientData jdcd = new JDialogClientData(new Client(id), editable, JDialogClientsReport.this, true);
        jdcd.setVisible(true);
        // Only a saved dialog changes the table. The row's values are rebuilt from a Client made
        // from the same id and the model is repainted, with no new query, so the row keeps its
        // place in the current list.
        if (jdcd.saved) {
            getRow(resultsPanel.getRealRow(row)).values = toRecord(new Client(id)).values;
            glassPane.showSuccess("You have successfully updated the record \"" + getRow(resultsPanel.getRealRow(row)).values[0] + "\" !");
            tableModel.fireTableDataChanged();
        }
    }

    @Override
    public void onDeleteRow(int row) {
        // The id and the first row value are read before anything is deleted, because the reload
        // below can remove the row they come from.
        final Integer id = getRow(resultsPanel.getRealRow(row)).getId();
        final Object name = getRow(resultsPanel.getRealRow(row)).values[0];
        try {
            if (Messages.askConfirmation(this, "Are you sure you want to delete record \"" + name + "\" ?", "Confirmation") == JOptionPane.YES_OPTION) {
                try {
                    Client.deleteById(Common.connection.getConnection(), id);
                } catch (Exception e) {
                    // the client cannot be removed, so it is only marked as deleted
                    Client.setDeletedById(Common.connection.getConnection(), id, true);
                }
                // Reached after either the removal or the flag. Because getData keeps only deleted
                // = 'n', the client disappears from the reloaded list in both cases. If flagging
                // also throws, the outer catch shows the error and nothing is reloaded.
                glassPane.showSuccess("You have successfully deleted the record \"" + name + "\" !");
                tableModel.reloadDataAndNotify();
            }
        } catch (Exception ex) {
            glassPane.showError("This operation could not be completed!");
        }
    }

    /**
     * Builds the search box (label, suggesting text field, Search and Reset), the results box
     * holding clientsTablePanel, and the toolbar buttons. The no-results panel and outerPanel both
     * go into the content pane.
     */
    private void initComponents() {
        noClientsPanel = new JPanelNoResults();
        outerPanel = new JPanel();
        searchOuterPanel = new JPanel();
        searchHeaderPanel = new JPanel();
        searchHeaderLabel = new JLabel();
        filterPanel = new JPanel();
        nameLabel = new JLabel();
        clientSearchField = new SBACPanelTextField(clientSuggester, false, false);
        searchButton = new JButton();
        resetButton = new JButton();
        resultsOuterPanel = new JPanel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        clientsTablePanel = new JPanel();
        toolbarPanel = new JPanel();
        newClientButton = new JButton();
        importButton = new JButton();
        exportButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Clients Report");
        getContentPane().setLayout(new GridBagLayout());

        noClientsPanel.setLabel("There are no results for your search criteria...");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(noClientsPanel, gridBagConstraints);

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        searchOuterPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        searchOuterPanel.setLayout(new GridBagLayout());

        searchHeaderPanel.setBackground(new Color(253, 253, 253));
        searchHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new GridBagLayout());
        searchHeaderLabel.setFont(new Font("Tahoma", 0, 12));
        searchHeaderLabel.setText("Search Clients");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchHeaderLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchOuterPanel.add(searchHeaderPanel, gridBagConstraints);

        filterPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        filterPanel.setLayout(new GridBagLayout());
        nameLabel.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterPanel.add(nameLabel, gridBagConstraints);

        clientSearchField.setMinimumPopupSize(new Dimension(250, 100));
        clientSearchField.setName("tfClientName");
        clientSearchField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterPanel.add(clientSearchField, gridBagConstraints);

        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(5, 15, 5, 5);
        filterPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only clears the text. searchPattern and the listed rows stay as they are until
                // Search is pressed.
                clientSearchField.getSbTextField().setText("");
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filterPanel.add(resetButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        searchOuterPanel.add(filterPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(searchOuterPanel, gridBagConstraints);

        resultsOuterPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        resultsOuterPanel.setLayout(new GridBagLayout());
        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());
        resultsLabel.setFont(new Font("Tahoma", 0, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        resultsOuterPanel.add(resultsHeaderPanel, gridBagConstraints);

        clientsTablePanel.setName("tableClients");
        clientsTablePanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        clientsTablePanel.setLayout(new BoxLayout(clientsTablePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        resultsOuterPanel.add(clientsTablePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        outerPanel.add(resultsOuterPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.1D;
        getContentPane().add(outerPanel, gridBagConstraints);

        toolbarPanel.setLayout(new GridBagLayout());
        newClientButton.setFont(new Font("Tahoma", 1, 11));
        newClientButton.setForeground(new Color(35, 130, 165));
        newClientButton.setIcon(new ImageIcon("./images/buttons/Person_add.png")); // NOI18N
        newClientButton.setText("New Client");
        newClientButton.setName("bNewClient");
        newClientButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNewClient(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        toolbarPanel.add(newClientButton, gridBagConstraints);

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
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        toolbarPanel.add(exportButton, gridBagConstraints);

        // pack sizes the dialog before the constructor centres it on the parent.
        pack();
    }

    private void onNewClient(ActionEvent evt) {
        JDialogClientData jDialogClientData = new JDialogClientData(this, true);
        jDialogClientData.setVisible(true);
        // The list is reloaded only when the dialog reports a save, so a cancelled add leaves the
        // current results untouched.
        if (jDialogClientData.saved) {
            glassPane.showSuccess("You have successfully added the record \"" + jDialogClientData.getClient().getName() + "\" !");
            tableModel.loadDataAsync();
        }
    }

    private void onImport(ActionEvent evt) {
        new JDialogImportExcelEx(this, JDialogImportExcelEx.CLIENTS).setVisible(true);
        // Reloads after the import dialog's setVisible returns, whatever happened there, so
        // imported clients appear under the current search.
        tableModel.loadDataAsync();
    }

    /**
     * Suggests "Clients.xls" and asks before overwriting an existing file. It exports the id of
     * each model row index below getRealSize, so the export follows the current search results.
     * Any failure, including a file held open elsewhere, is reported through the glass pane.
     */
    private void onExport(ActionEvent evt) {
        File file = new File("Clients.xls");
        JFileChooser efc = new JFileChooser();
        efc.setSelectedFile(file);

        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = efc.getSelectedFile();
            if (!file.exists() || Messages.askConfirmation(this, "The file already exists. Would you like to overwrite?", "Save file") == JOptionPane.YES_OPTION) {
                try {
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    for (int i = 0; i < tableModel.getRealSize(); i++) {
                        idList.add(tableModel.getRow(i).getId());
                    }
                    Export.exportClients(file, NameType.clientColumns, idList);
                    glassPane.showSuccess("Export complete!");
                } catch (Exception e) {
                    glassPane.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
                }
            }
        }
    }

    private void onSearch(ActionEvent evt) {
        readSearchFields();
        tableModel.loadDataAsync();
    }

    private void readSearchFields() {
        // wrapped for the LIKE clause of the search query
        searchPattern = "%" + clientSearchField.getSbTextField().getText() + "%";
    }

    /**
     * An inner class, so getData reads the dialog's searchPattern, table, resultsPanel and
     * glassPane directly.
     */
    public class ClientsReportModel extends ReportTableModel {

        public ClientsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        /**
         * searchPattern is bound through SelectArg as a query argument rather than pasted into the
         * SQL. Rows are ordered by lower(name), so names differing only in case sort together.
         */
        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<Record>();
            try {
                Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
                SelectArg selectName = new SelectArg(searchPattern);
                for (ClientEntity client : clientsDao.query(clientsDao.queryBuilder().orderByRaw("lower(name) ASC").where()
                        .like("name", selectName).and().eq("deleted", "n").prepare())) {
                    results.add(toRecord(new Client(client)));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                glassPane.showError("This operation could not be completed!");
            }
            // A structure change lets JTable rebuild its columns, so the action buttons, header
            // renderers and widths are applied after it.
            this.fireTableStructureChanged();
            if (resultsPanel != null) {
                resultsPanel.refreshPaging();
            }
            // The count check keeps the button column index from becoming -1 on a table with no
            // columns.
            if (table != null && table.getColumnCount() > 0) {
                new ButtonsClients(table, table.getColumnCount() - 1);
            }
            if (table != null) {
                // Stops one short of the last column. With eight columns, indices 0 to 6 get
                // sortRenderer and the Action header keeps its default.
                for (int i = 0; i < table.getColumnCount() - 1; i++) {
                    table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
                }
                table.applyColumnWidths();
            }
            return results;
        }
    }

    public class ClientsReportTable extends ReportTable {

        public ClientsReportTable(JPanel panel) {
            super(panel);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Columns 1 through getColumnCount() - 2 (Client Name to Details with eight columns)
            // are drawn by LeftCellLabel. The "No." column and the Action column use the inherited
            // renderer.
            if (column > 0 && column < getColumnCount() - 1) {
                return new LeftCellLabel();
            }
            return super.getCellRenderer(row, column);
        }
    }

    // Variables declaration
    private JButton newClientButton;
    private JButton exportButton;
    private JButton importButton;
    private JButton resetButton;
    private JButton searchButton;
    private JLabel nameLabel;
    private JLabel searchHeaderLabel;
    private JLabel resultsLabel;
    private JPanel clientsTablePanel;
    private JPanel outerPanel;
    private JPanel toolbarPanel;
    private JPanel resultsOuterPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noClientsPanel;
    private JPanel filterPanel;
    private JPanel searchOuterPanel;
    private JPanel searchHeaderPanel;
    private SBACPanelTextField clientSearchField;
    // End of variables declaration
}
