/*
 * Runs a dialog for adding, listing, choosing the default, and soft-deleting tax rates stored in
 * the database through ORMLite DAOs and the Tax bean. addTax checks the two input fields, inserts
 * a Tax, and hands off to selectInsertedRow, which reloads TaxesTableModel and selects its last
 * row. TaxesTableModel reads the rows whose deleted column is "n". Editing its column 3 moves the
 * one default flag both in memory and in the database. TaxesTable supplies the radio-button cells
 * and the soft delete, and DeleteCell turns off the Action button on the default row. All of them
 * report through the shared glassPane and reach the database through Common.connection.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.records.Record;
import brivomex.frames.records.TaxRecord;
import brivomex.swingutils.ButtonColumn;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.RadioButtonCellEditor;
import brivomex.swingutils.RadioButtonCellRenderer;
import brivomex.swingutils.SBAbstractTableModel;
import brivomex.swingutils.SBJTable;
import brivomex.util.SBSwingUtils;

public class JDialogTaxes extends javax.swing.JDialog {

   /**
    * Installed as the root pane's glass pane by both constructors; every success and error message
    * in the dialog, including those from the inner classes, is shown on it.
    */
   LabelGlassPane glassPane = new LabelGlassPane();
   /**
    * Stays null until addTax inserts a row, then holds the last Tax added, so a caller can read it
    * after a modal dialog returns.
    */
   public Tax addedTax = null;

   /**
    * Creates new form JDialogTaxes
    */
   public JDialogTaxes(java.awt.Frame parent, boolean modal) {
      super(parent, modal);
      initComponents();
      // Centering comes after initComponents because pack() there fixes the dialog size that the
      // placement relies on.
      setLocationRelativeTo(parent);
      JRootPane pane = SwingUtilities.getRootPane(this);
      pane.setGlassPane(glassPane); // set our glass pane
      SBSwingUtils.configureDialog(this);
   }

   /**
    * Creates new form JDialogTaxes
    */
   public JDialogTaxes(java.awt.Dialog parent, boolean modal) {
      // Same steps as the Frame constructor, for a dialog opened from another dialog.
      super(parent, modal);
      initComponents();
      setLocationRelativeTo(parent);
      JRootPane pane = SwingUtilities.getRootPane(this);
      pane.setGlassPane(glassPane); // set our glass pane
      SBSwingUtils.configureDialog(this);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   private void initComponents() {

      mainPanel = new javax.swing.JPanel();
      addSectionPanel = new javax.swing.JPanel();
      addBorderPanel = new javax.swing.JPanel();
      inputPanel = new javax.swing.JPanel();
      nameLabel = new javax.swing.JLabel();
      percentageLabel = new javax.swing.JLabel();
      percentageField = new javax.swing.JTextField();
      addButton = new javax.swing.JButton();
      nameField = new javax.swing.JTextField();
      addTitlePanel = new javax.swing.JPanel();
      addTitleLabel = new javax.swing.JLabel();
      taxesPanel = new javax.swing.JPanel();
      tablePanel = new javax.swing.JPanel();
      tableScrollPane = new javax.swing.JScrollPane();
      // TaxesTable is built before its model is set. The model's constructor already loads every
      // non-deleted tax from the database, so the connection must be usable at this point.
      taxesTable = new TaxesTable();

      taxesTable.setModel(new TaxesTableModel());

      // Index 4 is the "Action" column of TaxesTableModel, which DeleteCell turns into the delete
      // button. The model is set first so that the column is present.
      new DeleteCell((SBJTable) taxesTable, 4);
      taxesTitlePanel = new javax.swing.JPanel();
      taxesTitleLabel = new javax.swing.JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Taxes");
      // The 830x410 preferred size overrides the packed size of the panels, since pack() honours
      // the dialog's own preferred size.
      setPreferredSize(new java.awt.Dimension(830, 410));
      getContentPane().setLayout(new java.awt.GridBagLayout());

      mainPanel.setBackground(new java.awt.Color(229, 235, 242));
      mainPanel.setLayout(new java.awt.GridBagLayout());

      addSectionPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
      addSectionPanel.setLayout(new java.awt.GridBagLayout());

      addBorderPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
      addBorderPanel.setOpaque(false);
      addBorderPanel.setLayout(new java.awt.GridBagLayout());

      inputPanel.setLayout(new java.awt.GridBagLayout());

      nameLabel.setText("Tax Name");
      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      inputPanel.add(nameLabel, gridBagConstraints);

      percentageLabel.setText("Tax Percentage");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      inputPanel.add(percentageLabel, gridBagConstraints);

      percentageField.setName("tfPercentage"); // NOI18N
      percentageField.setPreferredSize(new java.awt.Dimension(100, 20));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      inputPanel.add(percentageField, gridBagConstraints);

      // The icon is loaded from a path relative to the working directory, so it shows only when
      // the program is started from the folder that holds images/.
      addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
      addButton.setText("Add Tax");
      addButton.setName("bAdd"); // NOI18N
      addButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            addTax(evt);
         }
      });
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      inputPanel.add(addButton, gridBagConstraints);

      nameField.setName("tfName"); // NOI18N
      nameField.setPreferredSize(new java.awt.Dimension(150, 20));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      inputPanel.add(nameField, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      addBorderPanel.add(inputPanel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 0.1;
      addSectionPanel.add(addBorderPanel, gridBagConstraints);

      addTitlePanel.setBackground(new java.awt.Color(253, 253, 253));
      addTitlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
      addTitlePanel.setLayout(new java.awt.GridBagLayout());

      addTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
      addTitleLabel.setText("Add Tax");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      addTitlePanel.add(addTitleLabel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      addSectionPanel.add(addTitlePanel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
      mainPanel.add(addSectionPanel, gridBagConstraints);

      taxesPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
      taxesPanel.setLayout(new java.awt.GridBagLayout());

      tablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
      tablePanel.setLayout(new java.awt.GridBagLayout());

      tableScrollPane.setPreferredSize(new java.awt.Dimension(600, 300));
      tableScrollPane.getViewport().setBackground(new java.awt.Color(249, 249, 249));

      taxesTable.setName("tTableTaxes"); // NOI18N
      tableScrollPane.setViewportView(taxesTable);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.1;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      tablePanel.add(tableScrollPane, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.1;
      taxesPanel.add(tablePanel, gridBagConstraints);

      taxesTitlePanel.setBackground(new java.awt.Color(253, 253, 253));
      taxesTitlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
      taxesTitlePanel.setLayout(new java.awt.GridBagLayout());

      taxesTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
      taxesTitleLabel.setText("Taxes");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
      taxesTitlePanel.add(taxesTitleLabel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      taxesPanel.add(taxesTitlePanel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.1;
      gridBagConstraints.insets = new java.awt.Insets(0, 15, 15, 15);
      mainPanel.add(taxesPanel, gridBagConstraints);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.1;
      getContentPane().add(mainPanel, gridBagConstraints);

      pack();
   }

   /**
    * The checks run in order and each failure returns early: empty fields, characters other than
    * digits and dots, a range of 0 to 100 inclusive, then a duplicate name. For example, "-3"
    * fails the character check because of the minus sign, "150" fails the range check, and "12.5"
    * passes all of them.
    */
   private void addTax(java.awt.event.ActionEvent evt) {
      try {
         if (nameField.getText().isEmpty() || percentageField.getText().isEmpty()) {
            glassPane.showError("The fields \"Tax Name\" and \"Tax Percentage\" are mandatory!");
            return;
         }

         // The check comes before new BigDecimal so that most bad text gets a clear message. Text
         // such as "1.2.3" or "." still passes, and its NumberFormatException then lands in the
         // catch below.
         if (containsNonNumeric(percentageField.getText())) {
            glassPane.showError("Please supply a number between 0 and 100!");
            percentageField.requestFocus();
            percentageField.selectAll();
            return;
         }

         BigDecimal percentage = new BigDecimal(percentageField.getText());
         // Both bounds are inclusive: 0 and 100 are accepted, and only values below 0 or above 100
         // are rejected.
         if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
            glassPane.showError("The percentage must be between 1 and 100!");
            percentageField.requestFocus();
            percentageField.selectAll();
            return;
         }

         // A name that is already stored, as far as findByName reports, stops the insert, so the
         // name stays unique for this dialog's inserts.
         if (null != Tax.findByName(Common.connection.getConnection(), nameField.getText())) {
            glassPane.showError("The tax \"" + nameField.getText() + "\" already exists!");
            return;
         }

         // The new tax is flagged as default only when the "%" lookup returns null; otherwise it
         // is stored with whatever default value Tax has.
         Tax tax = new Tax();
         if (null == Tax.findByName(Common.connection.getConnection(), "%")) {
            tax.setIsDefaultTax(true); // the lookup for "%" found no tax, so this one becomes the default
         }
         tax.setTaxName(nameField.getText());
         tax.setTaxPercentage(percentage);
         tax.insert();
         // addedTax is set only after insert() returns, so a failed insert leaves the earlier
         // value in place.
         this.addedTax = tax;
         TaxesTableModel ttm = (TaxesTableModel) taxesTable.getModel();
         // The table is reloaded from the database, not appended in memory, so the new row carries
         // its database id.
         JDialogTaxes.selectInsertedRow((SBJTable) taxesTable, ttm);
         glassPane.showSuccess("You have successfully added the record \"" + nameField.getText() + "\"!");
         // The fields are cleared only on success, so after an error the user's input stays in
         // place for correction.
         nameField.setText("");
         percentageField.setText("");
      } catch (Exception ex) {
         glassPane.showError("Error adding record: " + ex.getMessage());
         ex.printStackTrace();
      }
   }

   /**
    * Returns true at the first character that is neither a digit nor '.', and false for null or an
    * empty string. Signs, spaces and exponent letters all count as non-numeric, so "-5", " 5" and
    * "1e2" return true. The letter test adds nothing beyond the digit test, because letters are
    * non-digits too.
    */
   public boolean containsNonNumeric(String s) {
      if (s == null) {
         return false;
      }
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         boolean bResult = false;
         if (Character.isLetter(c)) {
            bResult = true;
         }
         if (!Character.isDigit(c)) {
            bResult = true;
         }
         if (bResult && c != '.') {
            return true;
         }
      }
      return false;
   }

   /**
    * Reloads the model and marks its last row as inserted and selected, which assumes the new
    * record sorts last in the reloaded data. With three rows after the reload, indexes 2 to 2 are
    * fired and selected.
    */
   public static void selectInsertedRow(final SBJTable table, final SBAbstractTableModel tableModel) {
      tableModel.refreshData();
      tableModel.fireTableRowsInserted(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
      // Column widths are applied only when the table has just gone from empty to one row.
      if (tableModel.getRowCount() == 1) {
         table.applyColumnWidths();
      }
      table.getSelectionModel().setSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
      // The table itself is queued as a Runnable on the event thread, so its run() executes after
      // the current event finishes.
      SwingUtilities.invokeLater(table);
   }

   /**
    * @param args
    * the command line arguments
    */
   public static void main(String args[]) {
      /*
       * Set the Nimbus look and feel
       */
      /*
       * If Nimbus is not available, stay with the default look and feel.
       */
      try {
         // Looks for Nimbus among the installed look-and-feels and stops at the first match. If
         // none is named "Nimbus", the default look-and-feel stays.
         for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
               javax.swing.UIManager.setLookAndFeel(info.getClassName());
               break;
            }
         }
      } catch (ClassNotFoundException ex) {
         java.util.logging.Logger.getLogger(JDialogTaxes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
      } catch (InstantiationException ex) {
         java.util.logging.Logger.getLogger(JDialogTaxes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
      } catch (IllegalAccessException ex) {
         java.util.logging.Logger.getLogger(JDialogTaxes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
      } catch (javax.swing.UnsupportedLookAndFeelException ex) {
         java.util.logging.Logger.getLogger(JDialogTaxes.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
      }

      /*
       * Create and display the dialog
       */
      java.awt.EventQueue.invokeLater(new Runnable() {
         public void run() {
            JDialogTaxes dialog = new JDialogTaxes(new javax.swing.JFrame(), true);
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
               @Override
               public void windowClosing(java.awt.event.WindowEvent e) {
                  // Closing the dialog in this standalone mode ends the whole JVM.
                  System.exit(0);
               }
            });
            dialog.setVisible(true);
         }
      });
   }

   /**
    * Each row holds id, name, percentage text and default flag, as built by getData. Only the
    * default flag and the Action column can be edited.
    */
   public class TaxesTableModel extends SBAbstractTableModel {

      boolean initialized = false;

      public TaxesTableModel() {
         columnNames = new String[]{"No.", "Tax Name", "Tax Percentage", "Is default?", "Action"};
         // The widths line up with columnNames by index, so the two arrays must keep the same
         // length and order.
         preferredColumnWidths = new int[]{5, 200, 200, 50, 50};
         refreshData();
      }

      @Override
      public boolean isCellEditable(int row, int col) {
         // Columns 3 (default flag) and 4 (delete button) are the only editable ones, so their
         // editors can get clicks.
         if (col >= 3) {
            return true;
         }
         return false;
      }

      @Override
      public void setValueAt(Object value, int row, int col) {
         // Only a change from false to true in column 3 has an effect. Unticking the current
         // default, and writes to any other column, are ignored, so the table always keeps the
         // default it has.
         if (col == 3) {
            boolean bOld = (boolean) rows.get(row).values[3];
            boolean bNew = (boolean) value;
            if (bOld == false && bNew == true) {
               // With three rows and row 0 as the default, choosing row 1 sets row 1 to true and
               // rows 0 and 2 to false. The database is written once, for row 1, and every row's
               // flag cell and Action cell are repainted.
               for (int i = 0; i < getRowCount(); i++) {
                  if (i == row) {
                     rows.get(row).values[3] = Boolean.valueOf(true);
                     updateDefaultTax(getId(row), true);
                  } else {
                     rows.get(i).values[3] = Boolean.valueOf(false);
                  }
                  fireTableCellUpdated(i, col);
                  // Column 4 is repainted as well because DeleteCell enables the delete button
                  // from the column 3 value.
                  fireTableCellUpdated(i, col + 1);
               }
            }
         }
      }

      @Override
      public ArrayList<Record> getData() {
         ArrayList<Record> results = new ArrayList<Record>();
         try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            // Only rows with deleted = "n" are loaded, which is how soft-deleted taxes drop out of
            // the table.
            PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().eq("deleted", "n").prepare();
            List<TaxEntity> list = taxesDao.query(pq);
            for (TaxEntity tax : list) {
               results.add(new TaxRecord(
                  Integer.valueOf(tax.getId()),
                  tax.getTaxName(),
                  tax.getTaxPercentage().toString() + " %",
                  Boolean.valueOf(tax.isDefaultTax())));
            }
         } catch (SQLException ex) {
            // On an SQLException the error is only printed, and the rows gathered so far, possibly
            // none, are returned.
            ex.printStackTrace();
         }
         return results;
      }

      /**
       * Runs two separate updates: the first clears the flag on every row that has it, the second
       * sets it on the row with the given id. They are not wrapped in a transaction, so a failure
       * in the second leaves no default row in the database while the in-memory row still shows
       * one.
       */
      private void updateDefaultTax(int id, boolean b) {
         try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            UpdateBuilder<TaxEntity, Integer> updateBuilder = taxesDao.updateBuilder();
            updateBuilder.updateColumnValue("is_default_tax", false); // update columns
            updateBuilder.where().eq("is_default_tax", true); // set the criteria like you would a QueryBuilder
            updateBuilder.update();
            updateBuilder = taxesDao.updateBuilder();
            updateBuilder.updateColumnValue("is_default_tax", true); // update columns
            updateBuilder.where().eq("id", id); // set the criteria like you would a QueryBuilder
            updateBuilder.update();
         } catch (SQLException ex) {
            ex.printStackTrace();
            glassPane.showError("Error on updating record: " + ex.getMessage());
         }
      }
   }

   private class TaxesTable extends SBJTable {

      /**
       * Keeps the application-wide initial tooltip delay from before the pointer entered the
       * table, so it can be restored on exit.
       */
      int savedToolTipDelay;

      public TaxesTable() {
         addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent me) {
               // The current delay is saved only if it is above zero, so a second enter while the
               // delay is already 0 does not overwrite the saved value.
               savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
                  ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
               // A zero delay makes the "default tax" tooltip on the Action cells show at once.
               // ToolTipManager is shared, so this affects every component while the pointer is
               // over the table.
               ToolTipManager.sharedInstance().setInitialDelay(0);
            }

            @Override
            public void mouseExited(MouseEvent me) {
               // Restores the delay only if one was saved; otherwise the delay stays at 0.
               if (savedToolTipDelay > 0) {
                  ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
               }
            }
         });
      }

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
         // A new renderer object is made on every call. Column 4 falls through to the renderer
         // installed by DeleteCell, and every other column uses a CellLabel.
         if (column == 3) {
            return new RadioButtonCellRenderer();
         } else if (column == 4) {
            return super.getCellRenderer(row, column);
         } else {
            return new CellLabel();
         }
      }

      @Override
      public TableCellEditor getCellEditor(int row, int column) {
         if (column == 3) {
            return new RadioButtonCellEditor();
         } else {
            return super.getCellEditor(row, column);
         }
      }

      /**
       * Soft-deletes the selected tax after a Yes confirmation by setting its deleted column to
       * "y". The row stays in the database but drops out of the next getData.
       */
      @Override
      public void onDelete() {
         if (Messages.askConfirmation(TaxesTable.this, "Are you sure you want to delete this tax?", "Confirmation") == JOptionPane.YES_OPTION) {
            try {
               TaxesTableModel ttm = (TaxesTableModel) getModel();
               // The id is read from the model before any change, because refreshData below
               // replaces the rows the index refers to.
               final int tid = ttm.getId(getSelectedRow());
               Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
               UpdateBuilder<TaxEntity, Integer> updateBuilder = taxesDao.updateBuilder();
               updateBuilder.updateColumnValue("deleted", "y"); // update columns
               updateBuilder.where().eq("id", tid);
               updateBuilder.update();
               // The name is read back by id after the update. This works because the soft delete
               // keeps the row.
               glassPane.showSuccess("You have successfully deleted the record \"" + (new Tax(tid)).getTaxName() + "\" !");
               ttm.refreshData();
               // The deletion event uses the selected row index from before the reload.
               ttm.fireTableRowsDeleted(getSelectedRow(), getSelectedRow());
            } catch (SQLException ex) {
               glassPane.showError("Error on deleting record: " + ex.getMessage());
               ex.printStackTrace();
            }
         }
      }
   }

   /**
    * Renders the Action column as a delete button that is turned off, with a warning tooltip, on
    * the row flagged as default. Clicking it on that row shows a warning message instead of
    * deleting.
    */
   public class DeleteCell extends ButtonColumn {

      public DeleteCell(SBJTable table, int column) {
         super(table, column);
      }

      @Override
      public Component getTableCellRendererComponent(
         JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column) {
         // Selected rows take the table's selection colours, and other rows alternate the
         // look-and-feel's even and odd row colours when the even colour is a Color. Foreground
         // and background get the same colour, so only the button shows on the cell.
         if (isSelected) {
            renderComponent.setForeground(table.getSelectionForeground());
            renderComponent.setBackground(table.getSelectionBackground());
         } else if (UIManager.get("Table.evenRowColor") instanceof Color
            && UIManager.get("Table.evenRowColor") instanceof Color) {
            Color rc = row % 2 == 0
               ? (Color) UIManager.get("Table.evenRowColor")
               : (Color) UIManager.get("Table.oddRowColor");
            renderComponent.setForeground(rc);
            renderComponent.setBackground(rc);
         } else {
            renderComponent.setForeground(table.getForeground());
            renderComponent.setBackground(table.getBackground());
         }
         TaxesTableModel ctm = (TaxesTableModel) table.getModel();
         // The button is on only when the row's flag in column 3 is exactly Boolean.FALSE, so the
         // default row cannot be deleted from here.
         renderButton.setEnabled(ctm.getValueAt(row, 3).equals(Boolean.FALSE));
         if (ctm.getValueAt(row, 3).equals(Boolean.FALSE)) {
            renderComponent.setToolTipText(null);
            editorComponent.setToolTipText(null);
         } else {
            renderComponent.setToolTipText("You may not delete the default tax.");
            editorComponent.setToolTipText("You may not delete the default tax.");
         }
         return renderComponent;
      }

      @Override
      public Component getTableCellEditorComponent(
         JTable table,
         Object value,
         boolean isSelected,
         int row,
         int column) {
         // Being edited means the cell was clicked, so the editor always uses the selection
         // colours.
         editorComponent.setForeground(table.getSelectionForeground());
         editorComponent.setBackground(table.getSelectionBackground());
         TaxesTableModel ctm = (TaxesTableModel) table.getModel();
         editorButton.setEnabled(ctm.getValueAt(row, 3).equals(Boolean.FALSE));
         if (ctm.getValueAt(row, 3).equals(Boolean.FALSE)) {
            renderComponent.setToolTipText(null);
            editorComponent.setToolTipText(null);
            // The listener is removed on non-default rows so that an editor reused from the
            // default row stops showing the warning.
            editorButton.removeMouseListener(warningListener);
         } else {
            renderComponent.setToolTipText("You may not delete the default tax.");
            editorComponent.setToolTipText("You may not delete the default tax.");
            // Removing before adding keeps exactly one copy of the listener, however many times
            // the same editor is opened on the default row.
            editorButton.removeMouseListener(warningListener);
            editorButton.addMouseListener(warningListener);
         }
         return editorComponent;
      }
      /**
       * One shared instance, so removeMouseListener can find and drop the same object that was
       * added.
       */
      MouseAdapter warningListener = new MouseAdapter() {
         @Override
         public void mouseReleased(MouseEvent me) {
            Messages.showErrorMessage(DeleteCell.this.table, "You may not delete the default tax.", "Warning");
         }
      };

      /**
       * Builds a Tax from the id and returns its default flag.
       */
      private boolean isDefault(int id) {
         return (new Tax(id)).isDefaultTax();
      }
   }

   /**
    * Form components created in initComponents. taxesTable is declared as JTable but always holds
    * a TaxesTable, which is why other code casts it to SBJTable.
    */
   private javax.swing.JButton addButton;
   private javax.swing.JLabel nameLabel;
   private javax.swing.JLabel percentageLabel;
   private javax.swing.JLabel addTitleLabel;
   private javax.swing.JLabel taxesTitleLabel;
   private javax.swing.JPanel mainPanel;
   private javax.swing.JPanel addBorderPanel;
   private javax.swing.JPanel taxesPanel;
   private javax.swing.JPanel taxesTitlePanel;
   private javax.swing.JPanel inputPanel;
   private javax.swing.JPanel tablePanel;
   private javax.swing.JPanel addSectionPanel;
   private javax.swing.JPanel addTitlePanel;
   private javax.swing.JScrollPane tableScrollPane;
   private javax.swing.JTable taxesTable;
   private javax.swing.JTextField nameField;
   private javax.swing.JTextField percentageField;
}
