package brivomex.swingutils.autosuggesters;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * List UI for long suggestion lists: every cell gets the height of the first one.
 */
public class FastListUI extends BasicListUI {

	@Override
	protected void updateLayoutState() {
		ListModel model = list.getModel();
		if (model.getSize() == 0 || list.getFixedCellHeight() != -1) {
			super.updateLayoutState();
			return;
		}
		ListCellRenderer renderer = list.getCellRenderer();
		cellHeights = null;
		cellWidth = list.getFixedCellWidth();
		for (int i = 0; i < model.getSize(); i++) {
			Component c = renderer.getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
			rendererPane.add(c);
			Dimension d = c.getPreferredSize();
			if (i == 0) {
				cellHeight = d.height;
			}
			if (list.getFixedCellWidth() == -1) {
				cellWidth = Math.max(cellWidth, d.width);
			}
		}
	}
}
