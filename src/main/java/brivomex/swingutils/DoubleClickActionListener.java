package brivomex.swingutils;

import java.awt.event.ActionListener;

/**
 * Called by SBJTable on a double click in the given column (a negative column: anywhere).
 */
public abstract class DoubleClickActionListener implements ActionListener {

	private int column;

	/**
	 * A negative column means a double click in any column.
	 */
	public DoubleClickActionListener(int column) {
		this.column = column;
	}

	public int getColumn() {
		return column;
	}
}
