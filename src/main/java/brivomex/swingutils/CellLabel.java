/*
 * Renders ordinary table cells as a single text label, formatting doubles and dates, aligning
 * numbers right, and colouring rows by selection or alternating look-and-feel colours.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import brivomex.Common;

public class CellLabel extends DefaultTableCellRenderer 
{
	/**
	 * One label instance paints every cell, so text, alignment, font and colours are all set on
	 * each call; the superclass's own setup is not called, so hasFocus adds no focus border.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
	
        // Null becomes an empty string and newlines become commas, e.g. a value whose text is a,
        // newline, b shows as a,b; the type checks below may replace this text.
        String t = value==null ? "" : value.toString().replace("\n",",");
        if (value != null && value.getClass() == Double.class) 
            t = Common.formatAmount(((Double)value).doubleValue(), 2);
        
        else
        	// for date or datetime values use appropriate formats
        	if (value instanceof Date && !(value instanceof SBDateTime)&& !(value instanceof SBDate)) t = Common.usDateFormat.format(value);
        	else
        		if (value instanceof SBDateTime) t = Common.usDateTimeFormat.format(value);
        		else
        			if (value instanceof SBDate){
        				// SBDate has its own check: when isLinie() is true the cell shows a dash
        				// instead of a date.
        				if (((SBDate)value).isLinie()) t =  "-";
        				else
        					t = Common.usDateFormat.format(value);
        			}
        
        // Only Double, Integer and BigDecimal are right-aligned; every other value, including
        // other number types, is centred.
        if (value instanceof Double || value instanceof Integer || value instanceof BigDecimal) 
        	super.setHorizontalAlignment( JLabel.RIGHT);
        else
        	super.setHorizontalAlignment( JLabel.CENTER);
        
        super.setBorder(new EmptyBorder(0,5,0,5));
        super.setText(t);
        // The tooltip equals the displayed text, so it is empty for null.
        super.setToolTipText(t);
        
		super.setFont(table.getFont());
		
		//set colors
		if (isSelected) {
    		super.setForeground(table.getSelectionForeground());
	        super.setBackground(table.getSelectionBackground());
		}	
		else { 
    		super.setForeground(table.getForeground());
 			if (UIManager.get("Table.evenRowColor") instanceof Color && 
 				UIManager.get("Table.oddRowColor") instanceof Color) {
				Color rc = ((row % 2) == 0) ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
	 	        super.setBackground(rc);
	 		}
	 		else
	 	        super.setBackground(table.getBackground());
		}

		return this;
	}
}
