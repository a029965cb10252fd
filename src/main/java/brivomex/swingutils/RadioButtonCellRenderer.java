/*
 * Renders a Boolean cell as a centred radio button. The renderer is itself the component, so one
 * instance is reset for each painted cell, and null or any non-TRUE value leaves it clear.
 */
package brivomex.swingutils;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A radio button, selected when the value is Boolean.TRUE.
 */
public class RadioButtonCellRenderer extends JRadioButton implements TableCellRenderer {

	public RadioButtonCellRenderer() {
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		setBackground(SBTableUtilities.rowColor(table, row, isSelected));
		return this;
	}
}
