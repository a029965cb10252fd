/*
 * Table cell renderer that shows each value as left-aligned text, with its own formats for Double,
 * plain Date and the SB date types, and repeats the text as a tooltip. The renderer returns itself
 * for every cell, so each call resets border, text, font and colors, and nothing carries over from
 * the previous cell.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import brivomex.Common;

public class LeftCellLabel extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
        // Default text for other types: line breaks become commas, so "a\nb" shows as "a,b", and
        // null shows as empty.
        String t = value == null ? "" : value.toString().replace("\n", ",");

        if (value != null && value.getClass() == Double.class)
            t = Common.formatAmount(((Double) value).doubleValue(), 2);
        else if (value instanceof Date && !(value instanceof SBDateTime) && !(value instanceof SBDate))
            t = Common.usDateFormat.format(value);
        else if (value instanceof SBDateTime)
            t = Common.usDateTimeFormat.format(value);
        else if (value instanceof SBDate)
            if (((SBDate) value).isLinie()) t = "-";
            else t = Common.usDateFormat.format(value);
        setBorder(new EmptyBorder(0, 5, 0, 5));
        setText(t);
        setToolTipText(t);
        setFont(table.getFont());
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            if(UIManager.get("Table.evenRowColor") instanceof Color &&
               UIManager.get("Table.oddRowColor") instanceof Color){
                // Striping applies only when both UIManager keys hold Colors; row 3, for example,
                // gets Table.oddRowColor.
                Color rc = r % 2 == 0 ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
                setBackground(rc);
            }
            else
                setBackground(table.getBackground());
        }
        setHorizontalAlignment(SwingConstants.LEFT);
        return this;
    }
}
