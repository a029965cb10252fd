/*
 * Edits a Boolean cell with a single centred radio button, reused for every cell and painted on
 * the table's selection background. The button's state is read back as the cell value when editing
 * stops.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A radio button cell: a click selects it and stops editing; the value is a Boolean.
 */
public class RadioButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

	private JRadioButton button = new JRadioButton();

	public RadioButtonCellEditor() {
		button.setHorizontalAlignment(JRadioButton.CENTER);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without a ButtonGroup, a click on a selected button would clear it. Forcing it
				// on means every click stores Boolean.TRUE.
				button.setSelected(true);
				fireEditingStopped();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		button.setSelected(Boolean.TRUE.equals(value));
		button.setBackground(table.getSelectionBackground());
		return button;
	}

	public Object getCellEditorValue() {
		return Boolean.valueOf(button.isSelected());
	}
}
