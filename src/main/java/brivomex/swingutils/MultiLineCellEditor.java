package brivomex.swingutils;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.table.TableCellEditor;
import javax.swing.text.StyleConstants;

/**
 * Edits a cell's text in a JTextPane (paragraph style "selected"); editing stops when the focus leaves the table.
 */
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor {

	protected JTextPane textPane = new JTextPane();
	protected int currentRow;

	public MultiLineCellEditor(SBJTable t) {
		textPane.setUI(new BasicTextPaneUI()); // Nimbus would paint it white, whatever its background
		textPane.setBorder(new EmptyBorder(1, 5, 1, 5));
		// The editor always paints on the selection background, so it gets the selection
		// foreground. This style is applied to every paragraph each time editing starts.
		StyleConstants.setForeground(textPane.addStyle("selected", null), t.getSelectionForeground());
		// JTable reads this client property. Without it, moving the focus out of the table leaves
		// the editor open and the typed text uncommitted.
		t.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		currentRow = row;
		textPane.setText(value == null ? "" : value.toString());
		textPane.setFont(table.getFont());
		textPane.setBackground(table.getSelectionBackground());
		// The length is read after setText, so the style covers the whole new text. Passing true
		// replaces the attributes instead of merging them.
		textPane.getStyledDocument().setParagraphAttributes(0, textPane.getDocument().getLength(), textPane.getStyle("selected"), true);
		return textPane;
	}

	public Object getCellEditorValue() {
		return textPane.getText();
	}

	/** The (view) row being edited. */
	public int getRow() {
		return currentRow;
	}
}
