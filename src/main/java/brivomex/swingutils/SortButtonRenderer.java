/*
 * Table header renderer that paints a vertical blue gradient behind each cell. For a column with a
 * recorded sort state, it swaps in a renderer that carries an ascending or descending
 * BevelArrowIcon. Sort state lives in sortStates, which maps a column to a state.
 * setSelectedColumn toggles one column and forgets all others, a negative column clears every
 * entry, and setDefaultSortedColumn adds an entry without clearing. The same three renderer
 * objects are returned for every header cell, so each call resets the text, colors, font,
 * alignment and border before returning.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header renderer that shows the sort state of each column.
 *
 */
public class SortButtonRenderer
extends DefaultTableCellRenderer
implements TableCellRenderer
{	
	/**
	 * These codes are stored in sortStates. STATE_UNSORTED is never stored; getState reports it
	 * for a column with no entry.
	 */
	public static final int STATE_UNSORTED = 0;
	public static final int STATE_ASCENDING = 1;
	public static final int STATE_DESCENDING = 2;
	
	int pressedColumn;
	/**
	 * Maps a column index to STATE_ASCENDING or STATE_DESCENDING. setSelectedColumn leaves at most
	 * one entry, but setDefaultSortedColumn can add more.
	 */
	LinkedHashMap<Integer,Integer> sortStates;
	DefaultTableCellRenderer ascendingRenderer;
	DefaultTableCellRenderer descendingRenderer;	
	JTable table;
	int column;
	/**
	 * The five gradient stops pair by index with gradientFractions: lighter at the top and bottom
	 * edges and darkest at the middle stop, 0.5.
	 */
	Color colorTop = new Color(73, 161, 215);
	Color colorUpper = new Color(71,152,207);
	Color colorMiddle = new Color(46,130,184);
	Color colorLower = new Color(63,145,206);
	Color colorBottom = new Color(88,165,218);
	/**
	 * LinearGradientPaint needs these fractions to increase strictly and to match the five colors
	 * in count.
	 */
	float gradientFractions[] = new float[]{0f,0.1f, 0.5f, 0.9f, 1f};
	public SortButtonRenderer() {

		this.pressedColumn = -1;
		this.sortStates = new LinkedHashMap<Integer,Integer>();
		this.setHorizontalTextPosition(SwingConstants.LEFT);
		this.setBorder(null);	
		
		ascendingRenderer = new DefaultTableCellRenderer(){
			@Override
			public void paintComponent(Graphics g){
				int w=getWidth(), h=getHeight();
				Graphics2D g2 = (Graphics2D)g;			
				Paint oldPaint = g2.getPaint();			
				// The gradient runs from y=0 to the cell height and is filled across the whole
				// cell before super.paintComponent draws the label.
				LinearGradientPaint paint = new LinearGradientPaint(0f,0f,0f,h,gradientFractions, new Color[]{colorTop, colorUpper, colorMiddle, colorLower, colorBottom});
				g2.setPaint(paint);
				g2.setPaintMode();			
				g2.fillRect(0, 0, w, h);
				g2.setPaint(oldPaint);		
				super.paintComponent(g);
			}
		};
		// With LEFT text position the sort arrow icon sits to the right of the header text.
		ascendingRenderer.setHorizontalTextPosition(SwingConstants.LEFT);
		ascendingRenderer.setIcon(new BevelArrowIcon(1, true));	
		
		descendingRenderer = new DefaultTableCellRenderer(){
			@Override
			public void paintComponent(Graphics g){
				int w=getWidth(), h=getHeight();
				Graphics2D g2 = (Graphics2D)g;			
				Paint oldPaint = g2.getPaint();			
				LinearGradientPaint paint = new LinearGradientPaint(0f,0f,0f,h,gradientFractions, new Color[]{colorTop, colorUpper, colorMiddle, colorLower, colorBottom});
				g2.setPaint(paint);
				g2.setPaintMode();			
				g2.fillRect(0, 0, w, h);
				g2.setPaint(oldPaint);		
				super.paintComponent(g);
			}
		};
		descendingRenderer.setHorizontalTextPosition(SwingConstants.LEFT);
		descendingRenderer.setIcon(new BevelArrowIcon(0, true));		
	}	
	
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column
	) {
		this.table = table;
		this.column = column;
		DefaultTableCellRenderer cell = this;
		// A column with no entry uses this renderer, which has no icon. Any stored state other
		// than ascending picks the descending renderer.
		Object obj = sortStates.get(new Integer(column));
		if (obj != null) {
			if(((Integer)obj).intValue() == STATE_ASCENDING)
			{
				cell=ascendingRenderer;
			} else {
				cell=descendingRenderer;			
			}			
		}		

		JTableHeader header = table.getTableHeader();
		// getTableHeader can return null, and then the chosen renderer keeps whatever colors and
		// font it had before.
		if (header != null) {
			cell.setForeground(header.getForeground());
			cell.setBackground(header.getBackground());
			cell.setFont(header.getFont());
		}		
		cell.setHorizontalAlignment(SwingConstants.CENTER);
		// The border is reset from the look and feel on every call because the same renderer
		// instances serve every column.
		cell.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		cell.setText((value == null) ? "" : value.toString());		
		return cell;
	}
	public void setPressedColumn(int col){
		pressedColumn = col;
	}
	/**
	 * Example: with column 2 ascending, selecting 2 makes it descending and selecting 2 again
	 * makes it ascending. Selecting column 4 then drops column 2 and makes 4 ascending.
	 */
	public void setSelectedColumn(int col){
		if(col < 0)
		{
			sortStates.clear();
			return;
		}
		Integer value= null;		
		Object obj = sortStates.get(new Integer(col));
		if (obj == null) {
			value= new Integer(STATE_ASCENDING);
		}
		else
		{
			if(((Integer)obj).intValue() == STATE_ASCENDING)
				value= new Integer(STATE_DESCENDING);
			else
				value= new Integer(STATE_ASCENDING);
		}
		sortStates.clear();		
		sortStates.put(new Integer(col),value);
	}

	/**
	 * Any stored value other than ascending is reported as descending.
	 */
	public int getState(int col)
	{
		int retValue;		
		Object obj = sortStates.get(new Integer(col));
		if (obj == null) {
			retValue= STATE_UNSORTED;
		}
		else
		{
			if(((Integer)obj).intValue() == STATE_ASCENDING)
				retValue=STATE_ASCENDING;
			else
				retValue=STATE_DESCENDING;
		}		
		return retValue;
	}	
	/**
	 * Here getSize and paintComponent resolve to the enclosing renderer, so painting a button with
	 * this UI draws the renderer's gradient and label at the renderer's size.
	 */
	public class HeaderButtonUI extends BasicButtonUI
	{		
		Color foreground;		
		public HeaderButtonUI()
		{
			foreground = UIManager.getColor("TableHeader.foreground");			
		}	
		@Override
		public void paint(Graphics g,
				JComponent c)
		{			
			Rectangle clipBounds = g.getClipBounds();
			Dimension size = getSize();
			                          
			Rectangle cellRect = new Rectangle(0,0,size.width,size.height);			

			cellRect.height = size.height;
			paintHeader(g,clipBounds);
		}
		private void paintHeader(Graphics g,Rectangle cellRect) 
		{
			paintComponent(g);			
		}		
	}
	@Override
	public void paint( Graphics g ) {
		super.paint( g );
	}
	@Override
	public void paintComponent(Graphics g){
		int w=getWidth(), h=getHeight();
		Graphics2D g2 = (Graphics2D)g;
		// Antialiasing covers both the gradient fill and the label text that super.paintComponent
		// draws.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Paint oldPaint = g2.getPaint();			
		LinearGradientPaint paint = new LinearGradientPaint(0f,0f,0f,h,gradientFractions, new Color[]{colorTop, colorUpper, colorMiddle, colorLower, colorBottom});
		g2.setPaint(paint);
		g2.setPaintMode();			
		g2.fillRect(0, 0, w, h);
		// The previous paint is restored so the gradient doesn't carry over to later drawing on
		// this Graphics.
		g2.setPaint(oldPaint);				
		super.paintComponent(g);
	}
	/**
	 * Returns the map itself, so changes a caller makes show up in the next header paint.
	 */
	public LinkedHashMap<Integer,Integer> getState()
	{
		return sortStates;
	}
	/**
	 * Adds or replaces one entry without clearing the others, so calling this for two columns
	 * gives both an arrow.
	 */
	public void setDefaultSortedColumn(int column, boolean asc){
		sortStates.put(new Integer(column), asc ? new Integer(STATE_ASCENDING): new Integer(STATE_DESCENDING));
	}
}
