/*
 * Table cell renderer and editor that shows a row of buttons in one column. The render buttons sit
 * in renderPanel, which is painted for each cell; the edit buttons sit in editPanel, which is
 * shown while a cell is edited, and each has this object as its action listener. A click ends
 * editing and passes the clicked button's index in editButtons and the table's selected row to the
 * table's fireButton. Both lists are used as given, so their order defines the button indexes.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class MultiButtonCell extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer {
    SBJTable table;
    public JPanel renderPanel;
    public JPanel editPanel;
    int currentRow;
    
    protected final ArrayList<JButton> renderButtons;
    protected final ArrayList<JButton> editButtons;

    public MultiButtonCell(SBJTable table, ArrayList<JButton> renderButtons, ArrayList<JButton> editButtons) {
        this.table = table;
        this.renderButtons = renderButtons;
        this.editButtons = editButtons;

        // Render Panel
        renderPanel = new JPanel() {
            // Returns the tooltip of the first render button whose bounds contain the point, or an
            // empty string when the point misses every button.
            public String getToolTipText(MouseEvent e) {
                for(int i = 0; i < renderButtons.size(); i++) {
                    JButton jButton = renderButtons.get(i);
                    if(jButton.getBounds().contains(e.getPoint()))
                        return jButton.getToolTipText();
                }
                return "";
            }
        };
        renderPanel.setLayout(new GridBagLayout());
        for (int i = 0; i < renderButtons.size(); i++) {
            JButton rb = renderButtons.get(i);
            rb.setPreferredSize(new Dimension(20, 17));
            // Grid column i holds button i; with insets of 2 on the left and 1 on the right, each
            // button takes 23 pixels of width.
            renderPanel.add(rb, new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
        }
        renderPanel.setPreferredSize(new Dimension(60, 17));

        // Edit Panel
        editPanel = new JPanel();
        editPanel.setLayout(new GridBagLayout());
        for (int i = 0; i < editButtons.size(); i++) {
            JButton rb = editButtons.get(i);
            rb.setPreferredSize(new Dimension(20, 17));
            // Only edit buttons are wired to actionPerformed.
            rb.addActionListener(this);
            editPanel.add(rb, new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
        }
    }

    public MultiButtonCell(SBJTable table, ArrayList<JButton> renderButtons, ArrayList<JButton> editButtons, int column) {
        this(table, renderButtons, editButtons);
        TableColumnModel columnModel = table.getColumnModel();
        // The same instance serves as both renderer and editor of the column, which is looked up
        // by index in the column model.
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);
    }


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        currentRow = row;
        // Keeps the last painting table when it is an SBJTable, so fireButton goes to that table.
        if(table instanceof SBJTable)
            this.table = (SBJTable)table;
        if (isSelected) {
            renderPanel.setForeground(table.getSelectionForeground());
            renderPanel.setBackground(table.getSelectionBackground());
        }
        else{
            // Unselected rows use the UIManager stripe colors when both keys hold Colors, so row 2
            // gets Table.evenRowColor; otherwise they use the table's own colors.
            if(UIManager.get("Table.evenRowColor") instanceof Color &&
               UIManager.get("Table.oddRowColor") instanceof Color){
                Color rc = row % 2 == 0 ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
                renderPanel.setForeground(rc);    
                renderPanel.setBackground(rc);
            }
            else{
                renderPanel.setForeground(table.getForeground());
                renderPanel.setBackground(table.getBackground());
            }
        }
        renderPanel.revalidate();
        return renderPanel;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentRow = row;
        // The editor always takes the selection colors, whatever isSelected says.
        editPanel.setForeground(table.getSelectionForeground());
        editPanel.setBackground(table.getSelectionBackground());
        return editPanel;
    }

    @Override
    public Object getCellEditorValue() {
        // JTable passes this value to setValueAt for the edited cell when editing stops.
        return "";
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Editing ends before the click is passed on, so the table has left edit mode when
        // fireButton runs.
        fireEditingStopped();
        if(!(e.getSource() instanceof JButton))
             return;
        // Example: the second edit button, with row 4 selected, calls fireButton(1, 4).
        table.fireButton(editButtons.indexOf(e.getSource()), table.getSelectedRow());
        e.setSource(null);
    }

    public boolean confirmEdit(int row, int index) {
        return true;
    }
}
