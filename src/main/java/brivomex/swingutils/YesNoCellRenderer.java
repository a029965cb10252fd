/*
 * Renders a payment-status cell in a JTable by comparing the paid amount with the amount due, both
 * fixed in the constructor. The cell's own value is ignored. Each call first picks colors from the
 * selection state or from the look and feel's alternating row colors. It then fills this same
 * reused label with HTML reading "paid", "unpaid" or "partial", with an optional red "overdue"
 * line.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class YesNoCellRenderer extends JLabel implements TableCellRenderer {

    private BigDecimal amountDue = BigDecimal.ZERO;
    private BigDecimal amountPaid = BigDecimal.ZERO;
    private boolean overdue = false;
    private String tooltip = "";

    public YesNoCellRenderer(BigDecimal amountDue, BigDecimal amountPaid, boolean overdue, String tooltip) {
        super();
        this.amountDue = amountDue;
        this.amountPaid = amountPaid;
        this.overdue = overdue;
        this.tooltip = tooltip;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        this.setBorder(new EmptyBorder(1, 2, 1, 2));
        if (isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else if (!(UIManager.get("Table.evenRowColor") instanceof Color) || !(UIManager.get("Table.evenRowColor") instanceof Color)) {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
        } else {
            // Even rows take evenRowColor and odd rows take oddRowColor. Foreground equals
            // background here, so visible text depends on the inline HTML colors or the
            // setForeground calls below.
            Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
            super.setForeground(rc);
            super.setBackground(rc);
        }

        // BigDecimal.compareTo ignores scale and returns -1, 0 or 1, so 10.0 against 10.00 gives
        // 0. A null amount throws here.
        int compare = amountPaid.compareTo(amountDue);

        // Overpayment counts as paid: paid 12.50 against due 10 gives 1.
        if (compare == 1) {
            this.setText("<html><center>"
                    + "<center><p style=\"color:#079D46;font-size:8px;\">paid</p>"
                    + "</html>");
            this.setForeground(new Color(7, 157, 70));
        } else if (compare == 0) {
            this.setText("<html><center>"
                    + "<center><p style=\"color:#079D46;font-size:8px;\">paid</p>"
                    + "</html>");
            this.setForeground(new Color(7, 157, 70));
        } else if (amountPaid.compareTo(BigDecimal.ZERO) == 0) {
            this.setText("<html><center>"
                    + "<p style=\"color:black;font-size:8px;\">unpaid</p>"
                    + (overdue ? "<p style=\"margin-top:-5;color:red;font-size:8px;\">overdue</p>"
                    + "</html>" : "</p>"
                    + "</html>"));
        } else if (compare == -1) {
            this.setText("<html><center>"
                    + "<p style=\"color:#E67640;font-size:8px;\">partial</p>"
                    + (overdue ? "<p style=\"margin-top:-5;color:red;font-size:8px;\">overdue</p>"
                    + "</html>" : "</p>"
                    + "</html>"));
        }
        // Every cell rendered by this instance gets the same tooltip.
        this.setToolTipText(tooltip);

        setOpaque(true);
        setHorizontalAlignment(JLabel.CENTER);

        return this;
    }

}
