/*
 * Abstract Swing table model over a list of Record rows that a subclass supplies through getData.
 * The constructor and reload both take a fresh list from getData. reload, removeRow and replaceRow
 * notify listeners so an attached table repaints. Column 0 is a generated 1-based row number and
 * the other columns are read from each Record. The subclass must fill columnNames, which
 * getColumnCount and getColumnName read.
 */
package brivomex.swingutils;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

public abstract class SBArticoleTableModel extends AbstractTableModel{
	protected String[] columnNames;
	protected ArrayList<Record> rows;
	protected int[] preferredWidths;
	public SBArticoleTableModel() {
		rows = getData();
	}
        
	public abstract ArrayList<Record> getData();
		
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		// the first column shows the 1-based row number
		if (col == 0) {
			return new Integer(row + 1);
		}
		return rows.get(row).getValueAt(col);		
	}
	
	@Override
	public Class getColumnClass(int c) {
		// The column class comes from the value in row 0, so an empty model or a null first cell
		// reports Object for that column.
		Object value = rows.isEmpty() ? null : getValueAt(0, c);
		return value == null ? Object.class : value.getClass();
	}
	
	public void reload(){
            rows = getData();               
            this.fireTableDataChanged();
	}
	public int[] getPreferredColumnWidths(){
		return preferredWidths;
	}
        public void removeRow(int row){            
            rows.remove(row);
            fireTableRowsDeleted(row, row);
        }
        public void replaceRow(Record record, int row){            
            // Removing and then inserting at the same index keeps every other row where it was;
            // replacing row 2 leaves rows 0, 1 and 3 onward untouched.
            rows.remove(row);
            rows.add(row, record);
            fireTableRowsUpdated(row, row);
        }
}
