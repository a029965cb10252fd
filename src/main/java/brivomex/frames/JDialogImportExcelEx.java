/*
 * Modal dialog that imports clients or products / services from an .xls file. The type chosen at
 * construction selects the title, the column list in the help text, the template writer and the
 * import routine. Browse and Download template both use an .xls-filtered chooser and put the
 * chosen path in the file field. Import reads that field, checks that it names an existing file
 * and calls the matching Import method. Errors keep the dialog open with the exception's message,
 * while success shows a confirmation and closes it.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import brivomex.Messages;
import brivomex.excel.Export;
import brivomex.excel.Import;
import brivomex.excel.NameType;
import brivomex.util.SBSwingUtils;

/**
 * Imports clients (type 1) or products / services (type 2) from an Excel (.xls) file laid out as the export writes it;
 * rows whose name already exists update that record. Offers the empty template to fill in.
 */
public class JDialogImportExcelEx extends JDialog {

    /**
     * Values for the type argument. Every branch tests only for CLIENTS, so any other value, not
     * just PRODUCTS, selects the product behaviour.
     */
    public static final int CLIENTS = 1;
    public static final int PRODUCTS = 2;

    /**
     * Read by initComponents for the title and the help text, so it must be assigned before
     * initComponents runs.
     */
    int type;

    public JDialogImportExcelEx(java.awt.Dialog parent, int type) {
        super(parent, true);
        this.type = type;
        initComponents();
        setLocationRelativeTo(parent);
        SBSwingUtils.configureDialog(this);
    }

    /**
     * Returns the column lists held by NameType; here they are only read, to build the help text.
     */
    private ArrayList<NameType> getColumns() {
        return type == CLIENTS ? NameType.clientColumns : NameType.productColumns;
    }

    private void initComponents() {
        mainPanel = new JPanel();
        infoLabel = new JLabel();
        fileLabel = new JLabel();
        fileField = new JTextField();
        browseButton = new JButton();
        templateButton = new JButton();
        importButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(type == CLIENTS ? "Import Clients" : "Import Products / Services");
        getContentPane().setLayout(new GridBagLayout());
        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        // Joins the column names with commas, skipping the separator before the first name, e.g.
        // columns A, B and C give "A, B, C".
        String columns = "";
        for (NameType column : getColumns()) {
            columns += (columns.isEmpty() ? "" : ", ") + column.name;
        }
        // The HTML body width makes the label wrap at 380 pixels instead of growing into one long
        // line.
        infoLabel.setText("<html><body style='width:380px'>Choose an Excel 97-2003 file (.xls): a header row, then one row per "
                + (type == CLIENTS ? "client" : "product / service") + " with the columns <b>" + columns
                + "</b>. A row whose name already exists updates that record.</body></html>");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        mainPanel.add(infoLabel, gridBagConstraints);

        fileLabel.setText("File");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        mainPanel.add(fileLabel, gridBagConstraints);

        fileField.setColumns(30);
        fileField.setName("tfFile"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The non-zero weight lets the file field take any extra width when the dialog is resized,
        // while the Browse button keeps its size.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(fileField, gridBagConstraints);

        browseButton.setText("Browse...");
        browseButton.setName("bBrowse"); // NOI18N
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onBrowse();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        mainPanel.add(browseButton, gridBagConstraints);

        buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        templateButton.setText("Download template");
        templateButton.setName("bTemplate"); // NOI18N
        templateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onTemplate();
            }
        });
        buttonsPanel.add(templateButton);

        // Style 1 is Font.BOLD, which sets Import apart from the other buttons.
        importButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        importButton.setText("Import");
        importButton.setName("bImport"); // NOI18N
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onImport();
            }
        });
        buttonsPanel.add(importButton);

        closeButton.setText("Close");
        closeButton.setName("bClose"); // NOI18N
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonsPanel.add(closeButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        mainPanel.add(buttonsPanel, gridBagConstraints);

        // Fill BOTH together with the weights lets the main panel grow with the dialog.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);
        pack();
    }

    /**
     * Shared by Browse and Download template. The filter only limits which files are listed, so a
     * name typed without .xls is used exactly as typed.
     */
    private JFileChooser createChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Excel 97-2003 (*.xls)", "xls"));
        return chooser;
    }

    private void onBrowse() {
        JFileChooser chooser = createChooser();
        // Cancelling leaves the previous path in the field.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(chooser.getSelectedFile().getPath());
        }
    }

    private void onTemplate() {
        JFileChooser chooser = createChooser();
        // Proposed file name for the template, resolved against the chooser's current directory.
        chooser.setSelectedFile(new File(type == CLIENTS ? "Clients.xls" : "Products & Services.xls"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // An existing file is overwritten only after an explicit Yes; any other answer, including
        // closing the prompt, returns without writing.
        if (file.exists() && Messages.askConfirmation(this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Clients get a blank sheet with the client columns and a sheet named Clients, while
            // products go through a separate template writer.
            if (type == CLIENTS) {
                Export.exportBlankSheet(file, NameType.clientColumns, "Clients");
            } else {
                Export.exportProductTemplate(file, NameType.productColumns);
            }
            // The template path goes into the file field, so the filled-in template can be
            // imported without browsing again.
            fileField.setText(file.getPath());
            Messages.showSuccessMessage(this, "The template was saved to " + file.getPath(), "Template");
        } catch (Exception ex) {
            Messages.showErrorMessage(this, "This operation could not be completed. If the file already exists, please check that it is closed.", "Error");
        }
    }

    private void onImport() {
        // The path is trimmed, so spaces around a pasted path do not break the lookup.
        File file = new File(fileField.getText().trim());
        // Rejects an empty path, as well as a path that is a directory or does not exist, before
        // any import code runs.
        if (fileField.getText().trim().isEmpty() || !file.isFile()) {
            Messages.showErrorMessage(this, "Please choose an Excel file to import!", "Error");
            return;
        }
        try {
            if (type == CLIENTS) {
                Import.importClients(file);
            } else {
                Import.importProducts(file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(this, ex.getMessage() == null ? ex.toString() : ex.getMessage(), "Import error");
            return;
        }
        // Reached only when the import call returned normally; the dialog then closes.
        Messages.showSuccessMessage(this, "Import complete!", "Import");
        dispose();
    }

    // Variables declaration
    private JPanel mainPanel;
    private JPanel buttonsPanel;
    private JLabel infoLabel;
    private JLabel fileLabel;
    private JTextField fileField;
    private JButton browseButton;
    private JButton templateButton;
    private JButton importButton;
    private JButton closeButton;
    // End of variables declaration
}
