package brivomex.swingutils;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

/**
 * Table model over a list of records: column 0 shows the row number, column i the record's value i.
 */
public abstract class SBAbstractTableModel extends AbstractTableModel {

	protected String[] columnNames;
	protected int[] preferredColumnWidths;
	/**
	 * Both reload paths replace this list with whatever getData returns; they do not change it in
	 * place.
	 */
	protected ArrayList<Record> rows = new ArrayList<Record>();
	private boolean busyLoading = false;

	public abstract ArrayList<Record> getData();

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			// The row number starts at 1. Record value 0 is never read, because column 0 is this
			// number.
			return Integer.valueOf(row + 1);
		}
		return rows.get(row).getValueAt(col);
	}

	public int getId(int row) {
		return rows.get(row).getId();
	}

	public boolean isBusyLoading() {
		return busyLoading;
	}

	public int[] getPreferredColumnWidths() {
		return preferredColumnWidths;
	}

	public void replaceRow(Record record, int row) {
		// row must be an existing index, otherwise the list throws.
		rows.set(row, record);
		fireTableRowsUpdated(row, row);
	}

	/** Called when loadDataAsync has new rows, before the table is told. */
	public void onDataLoaded() {
	}

	/** Reloads the rows at once; the caller fires the table events. */
	public void refreshData() {
		// No event is fired here; reloadDataAndNotify adds it.
		rows = getData();
	}

	public void reloadDataAndNotify() {
		refreshData();
		fireTableDataChanged();
	}

	/**
	 * Marks the model busy (so the table shows its busy panel) and loads the rows in a later event:
	 * getData() builds Swing parts (columns, buttons), so it runs on the event thread.
	 */
	public void loadDataAsync() {
		busyLoading = true;
		// The table is told once while the old rows are still in place, so it can show the busy
		// state before getData runs.
		fireTableDataChanged();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				rows = getData();
				// The flag is cleared before onDataLoaded and the event, so both already see a
				// model that is not busy.
				busyLoading = false;
				onDataLoaded();
				fireTableDataChanged();
			}
		});
	}
}
