/*
 * Abstract JTable base with a blue SortButtonRenderer header and mouse handling. Mouse movement
 * shows a hand cursor over button-style cells and over non-empty cells in a column watched by a
 * double-click listener. A double click on a non-editable cell fires the matching
 * DoubleClickActionListeners. Button cells report presses through fireButton or fireButtonAt to an
 * optional SBButtonActionListener. setModel reapplies the model's preferred column widths,
 * tableChanged turns the model's loading state into a tableBusyLoading property change, and
 * rowColumns and rowHeights track height requests per row.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public abstract class SBJTable extends JTable implements Runnable{
	/**
	 * Static and shared by every instance: it sets the row height at construction and is what
	 * rowHeightFor returns for rows with no recorded height.
	 */
	public static int defaultRowHeight  = 23;
	/**
	 * For each row index, the column whose height request currently holds; rowHeights keeps that
	 * height under the same key.
	 */
	Map<Integer, Integer> rowColumns = new HashMap<Integer, Integer>();
	Map<Integer, Integer> rowHeights = new HashMap<Integer, Integer>();
	ArrayList<DoubleClickActionListener> doubleClickListeners = new ArrayList<DoubleClickActionListener>();  
	SBButtonActionListener buttonActionListener;
	Color borderColor = new Color(22,104,142);
	/**
	 * Both callbacks do nothing by default, so a subclass overrides only the one its cells call.
	 */
	public static abstract class SBButtonActionListener{		
		public void onButtonPressedAt(int buttonIndex, int row, int x, int y){}
		public void onButtonPressed(int buttonIndex, int row){}		
	}
	
	/**
	 * Adds the header to the given panel and overrides its sizes: minimum height 30, preferred 25,
	 * maximum 30 with a maximum width of 10000.
	 */
	public SBJTable(JPanel panel){
		this();
		panel.add(getTableHeader());
		getTableHeader().setMinimumSize(new Dimension(10, 30));
		getTableHeader().setPreferredSize(new Dimension(10, 25));
		getTableHeader().setMaximumSize(new Dimension(10000, 30));
	}
	public SBJTable(){
		super();
		this.setRowSelectionAllowed(true);
		this.setColumnSelectionAllowed(false);
		JTableHeader nheader = this.getTableHeader();		
		nheader.setBorder(BorderFactory.createLineBorder(borderColor,1));		
		// Every header cell is drawn by one SortButtonRenderer, which also holds the sort arrows.
		nheader.setDefaultRenderer(new SortButtonRenderer());			
		nheader.setPreferredSize(new Dimension(10, 30));
		nheader.setMinimumSize(new Dimension(10, 30));		
		nheader.setReorderingAllowed(false);
		this.setBorder(new LineBorder(Color.LIGHT_GRAY));
		this.setRowHeight(defaultRowHeight);
		this.addMouseMotionListener(new MouseMotionListener(){

			@Override
			public void mouseDragged(MouseEvent e) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				int r = SBJTable.this.rowAtPoint(e.getPoint());
				int c = SBJTable.this.columnAtPoint(e.getPoint());
				// Outside any cell, rowAtPoint or columnAtPoint returns -1 and the cursor is left
				// as it was.
				if ( r!=-1 && c!=-1){
					// Cells drawn by MultiButtonCell, ButtonColumn or EditDeleteButtonCell always
					// get the hand cursor.
					if(SBJTable.this.getCellRenderer(r, c) instanceof MultiButtonCell || SBJTable.this.getCellRenderer(r, c) instanceof ButtonColumn || SBJTable.this.getCellRenderer(r, c) instanceof EditDeleteButtonCell){
						SBJTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					} else if(SBJTable.this.doubleClickListeners.size() > 0){                
                        // The first listener whose column matches a non-empty cell sets the hand
                        // cursor and returns; each miss resets the cursor and moves on. A listener
                        // with a negative column never matches here, because c is at least 0.
                        for(DoubleClickActionListener dcal: SBJTable.this.doubleClickListeners){
                            int doubleClickCol = dcal.getColumn();
                            // A null value and an empty string both count as empty, so neither
                            // gets the hand cursor.
                            if(c ==  doubleClickCol && !"".equals(SBJTable.this.getValueAt(r, c))&& SBJTable.this.getValueAt(r, c) != null){
                            	SBJTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                return;
                            }
                            else
                            {
                            	SBJTable.this.setCursor(Cursor.getDefaultCursor());
                            }
                        }                                                 
                    } else {
                    	SBJTable.this.setCursor(Cursor.getDefaultCursor());
                    }
				}
			}
			
		});
		this.addMouseListener(new MouseAdapter(){
            @Override   
            public void mouseClicked(MouseEvent e) {
            	SBJTable table =  SBJTable.this;
                Point p = e.getPoint();
                if(e.getClickCount() != 2)
                    return;
                int row = table.rowAtPoint(p);
                int col = table.columnAtPoint(p);
                // Double clicks on editable cells are skipped here and left to JTable's cell
                // editing.
                if(table.isCellEditable(row, col)){
                    return;
                }
                if(SBJTable.this.doubleClickListeners.size() > 0){                    
                    // Every listener is checked, so two listeners on the same column both fire on
                    // one double click.
                    for(DoubleClickActionListener dcal: SBJTable.this.doubleClickListeners){
                        int doubleClickCol = dcal.getColumn();                        
                        if(col == doubleClickCol && table.getValueAt(row, col) != null&& !"".equals(table.getValueAt(row, col))){
                            // actionPerformed receives null, so a listener must not read its event
                            // argument.
                            dcal.actionPerformed(null);
                        }
                        // a negative column means the listener reacts to a double click anywhere
                        else if(doubleClickCol < 0){
                            dcal.actionPerformed(null);
                        }
                    }                                                 
                }
            }
        });
	}
	@Override
	public void run() {		
		// getCellRect with row equal to the row count lies at the table's bottom edge, so this
		// scrolls to the end. As a Runnable it can be queued on the event thread, for example with
		// SwingUtilities.invokeLater, after rows are added.
		this.scrollRectToVisible(getCellRect(this.getRowCount(), 0, true));
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// super runs first so JTable has updated its rows and columns before listeners see the
		// property change.
		super.tableChanged(e);		
		SBAbstractTableModel tableModel;
		if(this.getModel() instanceof SBAbstractTableModel){
			tableModel = (SBAbstractTableModel)this.getModel();
			if(tableModel.isBusyLoading()){
				// The old and new values always differ, so every model event from an
				// SBAbstractTableModel sends one tableBusyLoading change: old false and new true
				// while loading, the reverse otherwise.
				firePropertyChange("tableBusyLoading", false, true);
			} else {
				firePropertyChange("tableBusyLoading", true, false);
			}
		}
	}
	/**
	 * Widths are applied only when the model returns an array whose length equals the table's
	 * column count; otherwise the current widths stay.
	 */
	public void applyColumnWidths(){
		if(this.getModel() instanceof SBAbstractTableModel){
			SBAbstractTableModel tableModel = (SBAbstractTableModel)this.getModel();
			if(tableModel == null)
				return;	
			if(tableModel.getPreferredColumnWidths() == null || tableModel.getPreferredColumnWidths().length != this.getColumnCount())
				return;
			for(int i = 0; i< this.getColumnCount(); i++){
				this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
			}
		} else if(this.getModel() instanceof SBArticoleTableModel){
			SBArticoleTableModel tableModel;
			tableModel = (SBArticoleTableModel)this.getModel();
			if(tableModel == null)
				return;	
			if(tableModel.getPreferredColumnWidths() == null || tableModel.getPreferredColumnWidths().length != this.getColumnCount())
				return;	
			for(int i = 0; i< this.getColumnCount(); i++){
				this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
			}
		}
	}
	
	@Override
	public void setModel(TableModel dataModel) {
		// JTable rebuilds its columns from the new model in super.setModel, so the widths must be
		// applied after that call.
		super.setModel(dataModel);
		applyColumnWidths();
	}
	/**
	 * These are hooks with no behavior for subclasses to override; isAnulat reports false for
	 * every row unless overridden.
	 */
	public void onAdd(){}
	public void onRefresh(){}
	public void onSearch(){}
	public void onEdit(){}
	public void onDelete(){}
	public boolean isAnulat(int row){return false;}	
	/**
	 * With no SBButtonActionListener set, a press is only printed to standard output.
	 */
	public void fireButtonAt(int buttonIndex, int row, int x, int y){
		if(buttonActionListener != null){
			buttonActionListener.onButtonPressedAt(buttonIndex, row, x, y);			
		} else {
			System.out.println("button " + buttonIndex + " pushed on row " + row);
		}
	}
	public void fireButton(int buttonIndex, int row){
		if(buttonActionListener != null){
			buttonActionListener.onButtonPressed(buttonIndex, row);			
		} else {
			System.out.println("button " + buttonIndex + " pushed on row " + row);
		}
	}
	/**
	 * Returns the height recorded for the row, or defaultRowHeight if there is none; col is not
	 * consulted.
	 */
	public int rowHeightFor(int row, int col){		
		if(rowColumns.get(row) != null){
			return rowHeights.get(row);
		}
		return defaultRowHeight;
	}
	/**
	 * Keeps per row the tallest request across columns, but the column that owns the entry may
	 * lower its own value. Example: row 3 gets 40 from column 1, then 30 from column 2, which is
	 * ignored because 30 is not above 40. Then it gets 25 from column 1, which is stored, so the
	 * row is 25 even though column 2 asked for 30.
	 */
	public void setMinRowHeight(int min, int row, int col){
		if(rowColumns.get(row) == null){
			rowColumns.put(row, col);
			rowHeights.put(row, min);
		} else {
			if(rowColumns.get(row) != col){
				if(min > rowHeights.get(row)){
					rowColumns.put(row, col);
					rowHeights.put(row, min);
				}
			}
			if(rowColumns.get(row) == col){
				rowHeights.put(row, min);
			}
		}
	}
	public void addDoubleClickListener(DoubleClickActionListener doubleClickActionListener){
	    doubleClickListeners.add(doubleClickActionListener);
	}
	public void clearDoubleClickListeners(){
	    // Removing the list's elements from itself empties it.
	    doubleClickListeners.removeAll(doubleClickListeners);
	}
	
	public void setSBButtonActionListener(SBButtonActionListener bal){
		buttonActionListener = bal;
	}
	
}
