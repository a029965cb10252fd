package brivomex.swingutils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.StyleConstants;

/**
 * Renders a cell's text wrapped over several lines, in a JTextPane whose document holds the
 * paragraph styles "selected" and "notselected".
 */
public class MultiLineCellRenderer implements TableCellRenderer {

	protected JTextPane textPane = new JTextPane();
	protected int currentRow;
	protected int currentColumn;

	public MultiLineCellRenderer(SBJTable t) {
		textPane.setUI(new BasicTextPaneUI()); // Nimbus would paint every cell white, whatever its background
		textPane.setBorder(new EmptyBorder(1, 5, 1, 5));
		StyleConstants.setForeground(textPane.addStyle("selected", null), t.getSelectionForeground());
		StyleConstants.setForeground(textPane.addStyle("notselected", null), t.getForeground());
	}

	/**
	 * One text pane renders every cell, so each call must set the text, font, tooltip, style and
	 * background again.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String text = value == null ? "" : value.toString();
		textPane.setText(text);
		textPane.setFont(table.getFont());
		// Null rather than the empty text, so an empty cell shows no tooltip at all.
		textPane.setToolTipText(text.isEmpty() ? null : text);
		currentRow = row;
		currentColumn = column;
		// Replacing the attributes keeps the previous cell's selected or unselected colour from
		// carrying over.
		textPane.getStyledDocument().setParagraphAttributes(0, text.length(), textPane.getStyle(isSelected ? "selected" : "notselected"), true);
		// This gives the selection colour, or the look and feel's alternating row colours.
		textPane.setBackground(SBTableUtilities.rowColor(table, row, isSelected));
		return textPane;
	}
}
