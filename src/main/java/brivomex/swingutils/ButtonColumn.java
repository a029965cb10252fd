/*
 * Shows one delete button in each row of an SBJTable column. Clicking it ends the edit and calls
 * the table's onDelete. The constructor installs this object as both renderer and editor of the
 * given column.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A column with one delete button per row; a click calls table.onDelete(). Installs itself on the column.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

	protected SBJTable table;
	protected JComponent renderComponent;
	protected JComponent editorComponent;
	protected JButton renderButton;
	protected JButton editorButton;

	public ButtonColumn(SBJTable table, int column) {
		this.table = table;
		renderButton = EditDeleteButtonCell.createButton("./images/buttons/Cross.png", "Delete the record");
		// There are separate buttons because the rendered one is only painted and never gets
		// clicks. The editor's copy is the one that receives the click.
		editorButton = EditDeleteButtonCell.createButton("./images/buttons/Cross.png", "Delete the record");
		editorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Editing is stopped first, so the editor is removed before onDelete runs and
				// possibly changes the rows.
				fireEditingStopped();
				ButtonColumn.this.table.onDelete();
			}
		});
		renderComponent = new JPanel(new GridBagLayout());
		renderComponent.add(renderButton);
		editorComponent = new JPanel(new GridBagLayout());
		editorComponent.add(editorButton);
		TableColumn tc = table.getColumnModel().getColumn(column);
		tc.setCellRenderer(this);
		tc.setCellEditor(this);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Colours the cell background from SBTableUtilities.rowColor, so the button cell matches
		// the rest of its row.
		renderComponent.setBackground(SBTableUtilities.rowColor(table, row, isSelected));
		return renderComponent;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editorComponent.setBackground(table.getSelectionBackground());
		return editorComponent;
	}

	public Object getCellEditorValue() {
		// The column holds no data; JTable hands this empty string to setValueAt when editing
		// stops.
		return "";
	}
}
