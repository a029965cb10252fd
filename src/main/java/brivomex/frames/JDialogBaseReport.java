/*
 * Shows a report in a dialog: a sortable table of records that load in the background, with a busy
 * indicator while loading and a no-results panel when the table is empty. A subclass must create
 * table, tableModel and tablePanel, then call setupReport. setupReport starts the asynchronous
 * load and lays out the panels. Every model change makes ReportTable fire a tableBusyLoading
 * property change, and propertyChange on the dialog uses it to swap the busy panel for the
 * results. The model skips hidden columns when mapping visible indexes, keeps a row-number column
 * first and an editable action column last, and re-applies the header's sort after each load.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.DoubleClickActionListener;
import brivomex.swingutils.JPanelBusyTable;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.PMJPanel;
import brivomex.swingutils.SBAbstractTableModel;
import brivomex.swingutils.SBDate;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SortButtonRenderer;
import brivomex.util.AlphanumCompare;

/**
 * Implements PropertyChangeListener so setupReport can register the dialog itself on the table.
 */
public abstract class JDialogBaseReport extends javax.swing.JDialog implements java.beans.PropertyChangeListener {

	protected PMJPanel resultsPanel;
	
	protected ReportTable table;
	
	/**
	 * Must be assigned by the subclass before setupReport; setupReport and HeaderListener use it
	 * without a null check.
	 */
	protected ReportTableModel tableModel; // abstract

	protected SortButtonRenderer sortRenderer;
	
	/**
	 * Must exist before setupReport, which adds the results and busy panels to it; propertyChange
	 * ignores every event while it is null.
	 */
	protected javax.swing.JPanel tablePanel;
	
	protected JPanelBusyTable busyPanel = new JPanelBusyTable();
	
	/**
	 * Stays null until setupReport runs, and updateResultsVisibility does nothing until both this
	 * and noResultsPanel are set.
	 */
	protected javax.swing.JPanel resultsView;
	protected JPanelNoResults noResultsPanel;
	
	TreeSet<Integer> rowIndexSet = new TreeSet<Integer>();


	protected HeaderListener headerListener;

	LabelGlassPane glassPane = new LabelGlassPane();

	/**
	 * When true, getValueAt returns an empty string for row indexes past the loaded records
	 * instead of reading them.
	 */
	boolean extraRows = false;
	
	/**
	 * Handed to PMJPanel in setupReport, so a subclass must set it before that call for it to have
	 * effect.
	 */
	String filterText = "";
	
	public JDialogBaseReport(java.awt.Frame parent, boolean modal) {
		

		super(parent, modal);
		
        // Width follows the screen width: exactly 1024 gives 1000, wider than 1280 gives 1088,
        // anything else gives 90%. For example, a 1280x800 screen gives 1152x720. Height is 90% of
        // the screen in every case.
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension dim = t.getScreenSize();       

        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 90/100));
        }
        else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 90/100));
        }
        else {
            this.setPreferredSize(new Dimension(dim.width*90/100, dim.height*90/100));
        }
		
		
		JRootPane pane = SwingUtilities.getRootPane(this);
		pane.setGlassPane(glassPane);
		

	}
	
	/**
	 * Reads tableModel, table and tablePanel, so the subclass must create all three first.
	 */
	public void setupReport(javax.swing.JPanel jpresults, JPanelNoResults jpnoresults, boolean bExtra) { // must always be called by the calling class
	
		extraRows = bExtra;
	
		// Created before the load starts, so model events fired during loading are already
		// forwarded to it by fireTableChanged.
		resultsPanel = new PMJPanel(tableModel, table, jpnoresults, bExtra, filterText);
		
		tableModel.loadDataAsync();
    	
    	// A double-click calls onAdd, which ReportTable routes to onEditRow with the selected row.
    	table.addDoubleClickListener(new DoubleClickActionListener(-1) {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				table.onAdd();
			}
    	});
    	
		tablePanel.add(resultsPanel);
		tablePanel.add(busyPanel);
		table.addPropertyChangeListener(this);

		table.applyColumnWidths();
		
		sortRenderer = new SortButtonRenderer();
		// The last column is the action column, which HeaderListener never sorts, so it keeps its
		// default header renderer.
		for (int i = 0; i < table.getColumnCount() - 1; i++) {
			table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
		}
		headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
		table.getTableHeader().addMouseListener(headerListener);
		
		resultsView = jpresults;
		noResultsPanel = jpnoresults;
		
		// Starts in the busy state with results and header hidden; propertyChange reveals them
		// when loading ends.
		busyPanel.setVisible(true);
	
		resultsPanel.revalidate();
		resultsPanel.setVisible(false);
		table.getTableHeader().setVisible(false);
		
        // The cast assumes the content pane is a JPanel. Wrapping it in a scroll pane lets the
        // whole dialog scroll, 30 pixels per wheel or arrow step.
        JPanel main = (JPanel)this.getContentPane();
        
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
	}

	public void updateResultsVisibility(boolean areResults) {

		if (resultsView == null || noResultsPanel == null) {
			return;
		}

		// Only the no-results panel is toggled here; resultsPanel then decides its own visibility.
		if (areResults) {
			noResultsPanel.setVisible(false);
		}
		else {
			noResultsPanel.setVisible(true);
		}
		resultsPanel.updateVisibility();
	}
	
	protected class ReportTable extends SBJTable {

		public ReportTable(javax.swing.JPanel jp) {
			
			super(jp);
		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			
 			// Compares against the visible column count, so only the last, action column keeps the
 			// default renderer; every other cell gets a new CellLabel on each call.
 			if (column != getModel().getColumnCount() - 1) {
				return new CellLabel();			
 			}
 			return super.getCellRenderer(row, column);
 		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
 		
 			return super.getCellEditor(row, column);    			
 		}		

		/**
		 * Each SBJTable action hook passes the selected row (-1 when none) to a dialog hook:
		 * refresh to onDeleteRow, add to onEditRow, edit to onViewRow, delete to
		 * onPayOrConvertRow.
		 */
		@Override
		public void onRefresh() {
			
			JDialogBaseReport.this.onDeleteRow(getSelectedRow());
		}
		
		@Override
		public void onAdd() {
		
			JDialogBaseReport.this.onEditRow(getSelectedRow());
		}

		@Override
	    public void onEdit() {
			
	    	JDialogBaseReport.this.onViewRow(getSelectedRow());
			
		}
		
		@Override
	    public void onDelete() {
			
	    	JDialogBaseReport.this.onPayOrConvertRow(getSelectedRow());
		}
	    
		@Override
	    public void tableChanged(TableModelEvent e) {
		
	    	// super runs first so the view has handled the change before the busy state is
	    	// reported.
	    	super.tableChanged(e);
	    	ReportTableModel tableModel = JDialogBaseReport.this.tableModel;
	    	if (JDialogBaseReport.this.tableModel == null) {
	    		return;
	    	}
			if (tableModel.isBusyLoading()) {
				// The boolean overload boxes its arguments through Boolean.valueOf, which
				// propertyChange relies on when it compares by identity. The two values always
				// differ, so the event is always delivered.
				firePropertyChange("tableBusyLoading", false, true);
			}
			else {
				firePropertyChange("tableBusyLoading", true, false);	    				
			}
	    }
	    
		@Override
		public void applyColumnWidths() {

			ReportTableModel tableModel = JDialogBaseReport.this.tableModel;
			
			if (tableModel == null) {
				return;
			}

			if (tableModel.getPreferredColumnWidths() == null) {
				return;
			}
			
			// Widths are indexed by real column: with column 2 hidden, visible column 2 gets the
			// width of column 3.
			for (int i = 0; i < getColumnCount(); i++) {
				
				int j = JDialogBaseReport.this.tableModel.getRealCol(i);
				getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[j]);
			}
		}
	}

	public abstract class ReportTableModel extends SBAbstractTableModel {
		private String tableName;
		private String idName;
		private String[] dbColumnNames;
		public String whereClause = "";
		
		/**
		 * Indexes in the full column space, where 0 is the row-number column.
		 */
		TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
		
		private String query = null;
		
		boolean sortPushed = false;
		
		boolean exporting = false;
		
		public ReportTableModel(String[] columnNames, String[] columns, int[] preferredColumnWidths, String table, String id) {
			
			this.columnNames = columnNames;
			dbColumnNames = columns;
			tableName = table;
			idName = id;
			this.preferredColumnWidths = preferredColumnWidths;
		}
		
		public ReportTableModel(String[] columnNames, String[] columns, int[] preferredColumnWidths, String table, String id, String query) {
		
			this(columnNames, columns, preferredColumnWidths, table, id);
			this.query = query;
		}
		
		/**
		 * Shifts the visible index past each hidden column at or below it. With hidden {1}, index
		 * 1 becomes 2 and index 2 becomes 3. With hidden {0}, index 0 becomes 1.
		 */
		public int getRealCol(int i) {

			int n = i;
			int k = 0;
			do {
				if (hiddenColumns.contains(k)) {
					n++;
				}
			} while (++k < n);		
			
			while (hiddenColumns.contains(n)) {
				n++;
			}
			
			return n;
		}
		
	    public int getRealSize()
	    {
	    	return rows.size();
	    }

		@Override
    	public boolean isCellEditable(int row, int col) {
    		if (col == getColumnCount() - 1) {
    			return true;
    		}
    		return false;
    	}
		
		@Override
		public Object getValueAt(int i, int j) {
			
			// Padding rows beyond the loaded records read as blank.
			if (extraRows && i > rows.size() - 1) {
				return "";
			}
			
			// The action column never shows data.
			if (j == getColumnCount() - 1) {
				return "";
			}
			
	    	int realCol = getRealCol(j);

			// Real column 0 is the 1-based row number, so record values sit one position lower:
			// real column 3 reads values[2].
			if( realCol == 0 ) {
				return i + 1;					
			}
			else {
				return rows.get(i).getValueAt(realCol-1);
			}
		}
		
		@Override
		public abstract ArrayList<Record> getData();

		@Override
		public int getColumnCount() {
		
			// Hidden columns are subtracted, so the count and every index that JTable passes in
			// refer to visible columns only.
			return super.getColumnCount() - hiddenColumns.size();
		}
		
		@Override
		public String getColumnName(int i) {
			
			i = getRealCol(i);
			return super.getColumnName(i);
		}
		
		/**
		 * The id sits right after the database columns; with 4 column names it is row[4].
		 */
		public int getIdFromRow(Object[] row) {
			return (Integer)row[getDBColumnCount()];
		}
		
		public String getTableName() {
			return tableName;
		}
		
		public String getIdName() {
			return idName;
		}
		
		public String[] getDBColumnNames() {
			
			return dbColumnNames;
		}
		
		/**
		 * Reloads through the dialog's tableModel field rather than this instance.
		 */
		public void removeRow(int index)
        {
        	rows.remove(index);
        	tableModel.reloadDataAndNotify();
        }
        
        public void addRow(Record row) {
        	
        	rows.add(row);
        	tableModel.reloadDataAndNotify();
        	// Also resets the results panel's data, which removeRow does not do.
        	resultsPanel.resetData();
        }
        
        public void setSearchWhereClause(String wc) {
        	
        	whereClause = wc;        			
        }
        
        public String getWhereClause() {
        	
        	return whereClause;        			
        }
        
        public int getDBColumnCount() {
        	return dbColumnNames.length;
        }
        
		public Record getRow(int i) {

			return rows.get(i);			
		}
		
		@Override
		public void replaceRow(Record row, int index) {

			// -1 is what getIndex returns for an unknown id, so a missing row is ignored.
			if (index == -1) { 
				return;
			}
						
			// Removing and reinserting at the same index keeps the row's position in the list.
			rows.remove(index);
			rows.add(index, row);
			
			fireTableRowsUpdated(index, index);
		}
		
		public void sortByColumn(final int col, final boolean isAscent) {

			// Set even when no sort follows; it is cleared only through setSortPushed.
			sortPushed = true;
			
			int c;
			// A visible index is mapped to its real column; 0 or a negative index means the
			// row-number column, which leaves the rows unsorted.
			if (col > 0) {
				c = getRealCol(col);
			} 
			else {
				c = 0;
			}

			if (c == 0) {
				return;
			}
									
        	// Raw Comparator; compare casts both objects to Record before comparing.
        	Collections.sort(rows, new Comparator() {

        		public int compareRecords(Record row1, Record row2) {
        			
        			if (row1 instanceof Record
							&& row2 instanceof Record) {

						if (c - 1 < 0) { // should never happen
							return 0;
						}
						Object val1 = row1.values[c - 1];
						Object val2 = row2.values[c - 1];

						int compareValue = 0;
						if (val1 instanceof BigDecimal
								&& val2 instanceof BigDecimal) { // sort numbers

							BigDecimal bdVal1 = (BigDecimal) val1;
							BigDecimal bdVal2 = (BigDecimal) val2;
							compareValue = bdVal1.compareTo(bdVal2);
						} 
						else if (val1 instanceof Integer && val2 instanceof Integer) {

							Integer i1 = (Integer)val1;
							Integer i2 = (Integer)val2;
							
							compareValue = i1.compareTo(i2);
						} 
						else if (val1 instanceof String
								&& val2 instanceof String
								&& ((String) val1).contains("%")
								&& ((String) val2).contains("%")) { // sort
																		// numbers
																		// with
																		// % and
																		// time

							try {
								// Strips percent signs, colons and spaces, then compares the
								// remaining digits as whole numbers. For example, "9 %" vs "120 %"
								// compares 9 with 120, and "1:05 %" becomes 105. Text that still
								// fails to parse falls back to alphanumeric order.
								String sVal1 = (String) val1;
								sVal1 = sVal1.replace("%", "");
								sVal1 = sVal1.replace(":", "");
								sVal1 = sVal1.replace(" ", "");
								String sVal2 = (String) val2;
								sVal2 = sVal2.replace("%", "");
								sVal2 = sVal2.replace(":", "");
								sVal2 = sVal2.replace(" ", "");
								BigInteger redoS1 = new BigInteger(sVal1);
								BigInteger redoS2 = new BigInteger(sVal2);
								compareValue = redoS1.compareTo(redoS2);
							} 
							catch (Exception ex) { // numbers that contain % and
													// string

								compareValue = AlphanumCompare.compare(val1, val2);

							}
						} 
						else if (val1 instanceof SBDate
								&& val2 instanceof SBDate) { // sort dates with
																// '-'
							if ((((SBDate) val1).isLinie())
									&& (((SBDate) val2).isLinie())) {

								// Dash-valued dates are equal to each other and sort before every
								// real date in ascending order; two real dates compare as Dates.
								compareValue = 0; // straight equality of '-' if
													// they both are
							} 
							else if ((((SBDate) val1).isLinie())
									&& !(((SBDate) val2).isLinie())) {

								compareValue = -1;
							} 
							else if (!(((SBDate) val1).isLinie())
									&& (((SBDate) val2).isLinie())) {

								compareValue = 1;
							} 
							else if (!(((SBDate) val1).isLinie())
									&& !(((SBDate) val2).isLinie())) {

								compareValue = ((Date) val1)
										.compareTo(((Date) val2));
							}
						} 
						else if (val1 instanceof Date
								&& val2 instanceof Date
								&& !(val1 instanceof SBDate)
								&& !(val2 instanceof SBDate)) { // sort regular
																// a date

							compareValue = ((Date) val1)
									.compareTo(((Date) val2));
						} 
						else { // sort strings
							// Any mixed or unlisted pair of types falls through to alphanumeric
							// comparison.
							compareValue = AlphanumCompare.compare(val1, val2);
						}
						if (compareValue != 0) {
							// Sort direction applies only to the column values.
							return isAscent ? compareValue : -compareValue;
						}
						// Ties are ordered by getExtraSortAsc in descending order, whether the
						// sort is ascending or descending.
						Integer id1 = row1.getExtraSortAsc();
						Integer id2 = row2.getExtraSortAsc();
						return id1.compareTo(id2) * -1;
					}
					// A null record fails the instanceof test and compares as equal.
					return 0; // nulls
        		}
        		
        		@Override
        		public int compare(Object o1, Object o2) {
				
        			return compareRecords((Record)o1, (Record)o2);
				}
			});	
		}		
		
		/**
		 * Linear scan that compares each row's id with ==, after unboxing; returns -1 when no row
		 * matches.
		 */
		public int getIndex(int id) { // does NOT call fireTableRowsUpdated
			
			for (int i = 0; i < rows.size(); i++) {

				Object[] row = rows.get(i).values;
				
				if ((Integer)row[getDBColumnCount()] == id) {
					return i;
				}
			}			
			return -1;
		}

		@Override
		public void onDataLoaded() {
		
			if (sortRenderer == null) {
				return;
			}
			// The first column with a nonzero renderer state is re-sorted: state 1 means
			// ascending, any other nonzero state descending. The view index passed here is mapped
			// by sortByColumn.
			for (int i = 0; i < getColumnCount(); i++) { // find the column that was sorted on
				if (sortRenderer.getState(i) != 0) {

					boolean isAscent;
					if (sortRenderer.getState(i) == 1) {
						isAscent = true;
					} else {
						isAscent = false;
					}
					sortByColumn(i, isAscent);
					
					break;
				}
			}
		}
		
		@Override
		public void fireTableChanged(TableModelEvent e) {
			
			// The results panel sees each event before the table's listeners, including
			// ReportTable.tableChanged.
			if (resultsPanel != null) {
				resultsPanel.handleTableModelEvent(e);
			}
			super.fireTableChanged(e);
		}

		public boolean isSortPushed() {
		
			return sortPushed;
		}
		
		public void setSortPushed(boolean pushed) {
			
			sortPushed = pushed;
		}
		
		public void setExporting(boolean exporting) {
			
			this.exporting = exporting;
		}
	}

    /**
     * Default row hooks do nothing.
     */
    public void onEditRow(int row) {
    
    	// Derived classes should override this.
    }
    
	public void onDeleteRow(int row) {
 		
    	// Derived classes should override this.
	}

    public void onViewRow(int row){
    	
    	// Derived classes should override this.
    }
	
    public void onPayOrConvertRow(int row) {

    	// Derived classes should override this.
	}
    
	public Record getRow(int index) {
		
		return tableModel.getRow(index);
	}
	
	public int getIdFromRow(Object[] row) {
		return tableModel.getIdFromRow(row);
	}
	
	public class BasicMultiLineCellRenderer extends MultiLineCellRenderer {

		public BasicMultiLineCellRenderer(SBJTable t) {
			super(t);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			// A null value renders as an empty cell, and the tooltip repeats the full text.
			String text = value == null ? "" : value.toString();
			textPane.setText(text);
			
			textPane.setFont(UIManager.getFont("Table.font"));
			
			textPane.setToolTipText(text);
			
			// Stored in fields of the superclass.
			currentRow = row;
			currentColumn = column;

			if (isSelected) {

				textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("selected"), true);
				
				textPane.setBackground(table.getSelectionBackground());
			} 
			else if (UIManager.get("Table.evenRowColor") instanceof Color
					&& UIManager.get("Table.oddRowColor") instanceof Color) {

				// Alternating colors are used only when the look and feel defines both; row 0
				// takes the even color and row 1 the odd one.
				Color rc = (row % 2 == 0 ? (Color) UIManager
						.get("Table.evenRowColor") : (Color) UIManager
						.get("Table.oddRowColor"));

				textPane.getStyledDocument().setParagraphAttributes(0, 0, 
						textPane.getStyle("notselected"), true);
				
				textPane.setBackground(rc);
			} 
			else {
				textPane.getStyledDocument().setParagraphAttributes(0, 0, 
						textPane.getStyle("notselected"), true);
				
				textPane.setBackground(table.getBackground());
			}

			return textPane;
		}
	}
	
	public class HeaderListener extends MouseAdapter {
		JTableHeader header;
		SortButtonRenderer renderer;
		HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
			this.header = header;
			this.renderer = renderer;
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			int col = header.columnAtPoint(e.getPoint());

			sortColumn(col);
		}
		
		public void sortColumn(int col) {
			
			// Model index for sortByColumn; the skip test below checks the view index instead.
			int sortCol = header.getTable().convertColumnIndexToModel(col);
			
			// A click outside any column gives -1, which passes this test but sorts nothing,
			// because sortByColumn treats it as the row-number column.
			if (col == 0 || col == tableModel.getColumnCount() - 1) { // ignore
																		// the row number
																		// and last
																		// columns
				return;
			}
			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();

			// Ends an edit in progress, which can only be in the last column, before the rows are
			// reordered under it.
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}
			

			boolean isAscent;
			// Renderer state 1 means ascending; any other state means descending.
			if (1 == renderer.getState(col)) {
				isAscent = true;
			} else {
				isAscent = false;
			}
			tableModel.sortByColumn(sortCol,
					isAscent);
			// The data-changed event redraws the table and also makes ReportTable.tableChanged
			// report the busy state again.
			tableModel.fireTableDataChanged();

			// The pressed look is cleared after the sort; the selected column keeps its indicator.
			renderer.setPressedColumn(-1);
			header.repaint();			
		}
		
		/**
		 * Clears both the pressed and the selected column, so no header shows a sort.
		 */
		public void resetHeader() {

			renderer.setPressedColumn(-1);
			renderer.setSelectedColumn(-1);
			header.revalidate();
			header.repaint();
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) { 

		// Events that arrive before the subclass creates tablePanel are ignored.
		if (tablePanel == null) {
			return;
		}

		if ("tableBusyLoading".equals(evt.getPropertyName())) { // fired by
																// ReportTable
																// tableChanged()

			if (evt.getOldValue() == Boolean.FALSE
					&& evt.getNewValue() == Boolean.TRUE) {

				busyPanel.setVisible(true);
				resultsPanel.setVisible(false);
				table.getTableHeader().setVisible(false);

			} else if (evt.getOldValue() == Boolean.TRUE
					&& evt.getNewValue() == Boolean.FALSE) {

				busyPanel.setVisible(false);
				resultsPanel.setVisible(true);
				table.getTableHeader().setVisible(true);

				// Only after loading ends is the empty state decided, based on the model's row
				// count.
				updateResultsVisibility(tableModel.getRowCount() > 0); 

			}
		}
	}
	
}
