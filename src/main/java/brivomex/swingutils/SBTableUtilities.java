package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

public class SBTableUtilities {

	/** Each row gets the height of its tallest cell (wrapped at the column width), at least minHeight. */
	public static void updateRowHeights(JTable t, int minHeight) {
		for (int row = 0; row < t.getRowCount(); row++) {
			int height = minHeight;
			for (int col = 0; col < t.getColumnCount(); col++) {
				Component c = t.prepareRenderer(t.getCellRenderer(row, col), row, col);
				// Giving the component the column width and a very large height makes a wrapping
				// renderer report its height at that width.
				c.setSize(t.getColumnModel().getColumn(col).getWidth(), Short.MAX_VALUE);
				height = Math.max(height, c.getPreferredSize().height);
			}
			// setRowHeight resizes and repaints the table, so it is called only when the height
			// actually changes.
			if (t.getRowHeight(row) != height) {
				t.setRowHeight(row, height);
			}
		}
	}

	/** The background of a cell: selection colour, or the look and feel's alternating row colours if defined. */
	static Color rowColor(JTable t, int row, boolean isSelected) {
		if (isSelected) {
			return t.getSelectionBackground();
		}
		// Both keys must hold colours; with only one, every row would switch to the table
		// background.
		if (UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.oddRowColor") instanceof Color) {
			return (Color) UIManager.get(row % 2 == 0 ? "Table.evenRowColor" : "Table.oddRowColor");
		}
		return t.getBackground();
	}
}
