package brivomex.swingutils.autosuggesters;

import javax.swing.DefaultListCellRenderer;
import javax.swing.plaf.basic.BasicListUI;

/**
 * The basic list UI for the suggestion lists: a list with no renderer of its own gets the default one
 * (the look and feel may give none).
 */
public class FastListUI extends BasicListUI {

	@Override
	protected void installDefaults() {
		super.installDefaults();
		// A renderer already set on the list is kept.
		if (list.getCellRenderer() == null) {
			list.setCellRenderer(new DefaultListCellRenderer());
		}
	}
}
