/*
 * Fixes the width of a Swing combo box's drop-down list. setPopupWidth finds the popup among the
 * combo UI's accessible children and attaches a listener to it. Each time the popup is about to
 * show, that listener resizes the popup's scroll pane to the requested width and keeps its current
 * preferred height.
 */
package brivomex.utils;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class SBComboBoxUtils {

    public static void setPopupWidth(final JComboBox comboBox, int width) {
        Object child = comboBox.getUI().getAccessibleChild(comboBox, 0);
        // If the look-and-feel's popup is not a BasicComboPopup, the combo box is left unchanged
        // and no error is raised.
        if (!(child instanceof BasicComboPopup)) {
            return;
        }

        final BasicComboPopup popup = (BasicComboPopup) child;
        // Each call adds one more listener to the same popup.
        popup.addPopupMenuListener(new SBPopupMenuListener(width));
    }

    public static class SBPopupMenuListener implements PopupMenuListener {

        int popupWidth = 100;

        public SBPopupMenuListener(int width) {
            popupWidth = width;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Get the popup's scroll pane
            JPopupMenu popup = (JPopupMenu) e.getSource();
            // The popup's first component is cast to a scroll pane, as BasicComboPopup lays it
            // out; any other layout makes this cast throw.
            JScrollPane scrollPane = (JScrollPane) popup.getComponent(0);
            // Lock the size
            Dimension size = scrollPane.getPreferredSize();
            size.width = popupWidth;
            // The same size is used for minimum, preferred and maximum, so layout cannot stretch
            // or shrink the list's width.
            scrollPane.setMinimumSize(size);
            scrollPane.setPreferredSize(size);
            scrollPane.setMaximumSize(size);
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }
}
