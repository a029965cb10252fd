/*
 * Shows an edit button and a delete button in each cell of an SBJTable column. A click on the
 * editor's buttons ends the edit and calls the table's onEdit or onDelete. Renderer and editor
 * each have their own panel and buttons, because the rendered panel is only painted and never
 * receives clicks. The two-argument constructor builds the panels without installing them; the
 * four-argument one installs this object on the column when install is true.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Edit and Delete buttons in a table cell: edit calls listener.onEdit(), delete listener.onDelete().
 * Subclasses (ButtonsInvoices...) add buttons and install themselves on the column.
 */
public class EditDeleteButtonCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

	protected SBJTable listener;
	protected JPanel renderPanel;
	protected JPanel editorPanel = new JPanel(new GridBagLayout());
	protected JButton renderEditButton;
	protected JButton renderDeleteButton;
	protected JButton editorEditButton;
	protected JButton editorDeleteButton;
	/**
	 * Field initializers run before the constructor body reads these, but a subclass's
	 * initializers run only after it. So a subclass that changes these tooltips does not change
	 * the buttons built here.
	 */
	protected String editTooltip = "Edit the record";
	protected String deleteTooltip = "Delete the record";

	public EditDeleteButtonCell(SBJTable table, int column) {
		listener = table;
		renderEditButton = createButton("./images/buttons/Pencil.png", editTooltip);
		renderDeleteButton = createButton("./images/buttons/Cross.png", deleteTooltip);
		editorEditButton = createButton("./images/buttons/Pencil.png", editTooltip);
		editorDeleteButton = createButton("./images/buttons/Cross.png", deleteTooltip);
		editorEditButton.addActionListener(this);
		editorDeleteButton.addActionListener(this);
		// JTable asks the renderer component for tooltips at the mouse point. This panel returns
		// the tooltip of the button under that point, or none in the gap between buttons.
		renderPanel = new JPanel(new GridBagLayout()) {
			@Override
			public String getToolTipText(MouseEvent e) {
				Component c = getComponentAt(e.getPoint());
				return c instanceof JButton ? ((JButton) c).getToolTipText() : null;
			}
		};
		renderPanel.add(renderEditButton, cell(0));
		renderPanel.add(renderDeleteButton, cell(1));
		editorPanel.add(editorEditButton, cell(0));
		editorPanel.add(editorDeleteButton, cell(1));
	}

	/** The line items tables: installs itself as renderer and editor of the column when install is true. */
	public EditDeleteButtonCell(SBJTable table, int column, int mode, boolean install) {
		this(table, column);
		if (install) {
			TableColumn tc = table.getColumnModel().getColumn(column);
			tc.setCellRenderer(this);
			tc.setCellEditor(this);
		}
	}

	/**
	 * The buttons are 20 by 17 pixels, with no border and no filled area, so the row's background
	 * shows around the icon.
	 */
	static JButton createButton(String icon, String tooltip) {
		JButton b = new JButton(new ImageIcon(icon));
		b.setFocusPainted(false);
		b.setPreferredSize(new Dimension(20, 17));
		b.setToolTipText(tooltip);
		b.setOpaque(false);
		b.setBorder(null);
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		b.setContentAreaFilled(false);
		return b;
	}

	/**
	 * Places a button in column x of row 0 with no stretching and a 2-pixel gap on each side.
	 */
	private static GridBagConstraints cell(int x) {
		return new GridBagConstraints(x, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		renderPanel.setBackground(SBTableUtilities.rowColor(table, row, isSelected));
		return renderPanel;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editorPanel.setBackground(table.getSelectionBackground());
		return editorPanel;
	}

	public Object getCellEditorValue() {
		return "";
	}

	/**
	 * Editing is stopped before either call. The source is compared by identity, so an event from
	 * any other source only ends the edit.
	 */
	public void actionPerformed(ActionEvent e) {
		fireEditingStopped();
		if (e.getSource() == editorEditButton) {
			listener.onEdit();
		} else if (e.getSource() == editorDeleteButton) {
			listener.onDelete();
		}
	}
}
