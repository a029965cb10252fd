/*
 * Draws each list entry as a new panel with the entry's text on the left and an icon slot on the
 * right. When delete is enabled, the selected row shows a cross icon, greyed out if its
 * AutosuggesterItem is not deletable. When add-new is enabled, row 0 shows an add icon beside its
 * text and gets a light background while unselected. The icons are loaded once per renderer from
 * paths relative to the working directory.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class IconListRenderer extends JPanel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Icons are keyed by the strings "delete" and "add".
     */
    Map<Object, Icon> icons = new HashMap<>();
    boolean addNewEnabled = false;
    boolean deleteEnabled = false;

    public IconListRenderer(boolean addNew, boolean showDelete) {
        super();
        icons.put("delete", new ImageIcon("./images/buttons/Cross.png"));
        icons.put("add", new ImageIcon("./images/buttons/add.png"));
        addNewEnabled = addNew;
        deleteEnabled = showDelete;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

        // New components are built on every call, and the renderer panel itself is never returned.
        JPanel panel = new JPanel();
        JLabel label = new JLabel();
        JLabel iconLabel = new JLabel();

        // A null entry throws here.
        label.setText(value.toString());
        if (isSelected && this.deleteEnabled) {
            Icon icon = icons.get("delete");
            iconLabel.setIcon(icon);
            // Casts the model element to AutosuggesterItem, so the model must hold only that type
            // when delete is enabled.
            if (((AutosuggesterItem) list.getModel().getElementAt(index)).isDeletable() == false) {
                iconLabel.setEnabled(false);
            }
        } else {
            iconLabel.setIcon(null);
            iconLabel.revalidate();
        }
        if (isSelected) {
            panel.setBackground(list.getSelectionBackground());
            panel.setForeground(list.getSelectionForeground());
            label.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
            label.setFont(list.getFont());
            iconLabel.setBackground(list.getSelectionBackground());
            iconLabel.setForeground(list.getSelectionForeground());

        } else {
            panel.setBackground(list.getBackground());
            panel.setForeground(list.getForeground());
            label.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
            label.setFont(list.getFont());
            iconLabel.setBackground(list.getBackground());
            iconLabel.setForeground(list.getForeground());
        }

        // Row 0 is treated as the add-new entry. If row 0 is selected with both flags on, the
        // cross set above is cleared and the add icon moves onto the text label.
        if (index == 0 && addNewEnabled) {
            iconLabel.setIcon(null);
            label.setIcon(icons.get("add"));
            if (!isSelected) {
                // Only an unselected add row gets this fixed color, so a selected add row still
                // shows the selection colors.
                panel.setBackground(new Color(229, 235, 242));
                label.setBackground(new Color(229, 235, 242));
                iconLabel.setBackground(new Color(229, 235, 242));
            }
        }

        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        // The label has weight 0.1 and the icon weight 0.0, so all spare width goes to the label
        // and the icon sits at the right edge.
        c.weightx = 0.1;
        c.weighty = 0.0;
        panel.add(label, c);

        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        panel.add(iconLabel, c);

        return panel;
    }

}
