package brivomex.swingutils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import brivomex.Common;

/**
 * Shows a report table one page at a time (Common.getRezPerPagina() rows), with page navigation, a toolbar
 * area and the "no results" panel in place of the table when there are no rows. With extraRows every page
 * ends with summary rows: a blank row, the page total (when there are several pages) and the total.
 */
public class PMJPanel extends JPanel {

	public PagingModel pagingModel = new PagingModel();

	private SBAbstractTableModel model;
	private SBJTable table;
	private JPanelNoResults noResults;
	private boolean extraRows;
	private JPanel toolbar = new JPanel(new GridBagLayout());
	private JPanel navigationPanel = new JPanel();
	private JButton firstButton = navigationButton("<<", "bFirstPage");
	private JButton previousButton = navigationButton("<", "bPreviousPage");
	private JLabel pageLabel = new JLabel();
	private JButton nextButton = navigationButton(">", "bNextPage");
	private JButton lastButton = navigationButton(">>", "bLastPage");

	/** The model the table shows: the current page of the report model, plus the summary rows. */
	public class PagingModel extends AbstractTableModel {

		public int pageLimit = Common.getRezPerPagina();
		private int pageOffset = 0;

		public int getPageSize() {
			return pageLimit;
		}

		public int getRealRowCount() {
			return model.getRowCount();
		}

		public int getPageCount() {
			// Ceiling division, with at least one page even when there are no rows. Example: 45
			// rows at 20 per page gives (45 + 19) / 20 = 3 pages. pageLimit must be above 0.
			return Math.max(1, (getRealRowCount() + pageLimit - 1) / pageLimit);
		}

		public int getPageOffset() {
			return pageOffset;
		}

		private int getPageRowCount() {
			// The last page may be partial. Example: 45 rows, 20 per page, offset 2 gives min(20,
			// 45 - 40) = 5. The lower bound of 0 covers an offset past the data until
			// refreshPaging clamps it.
			return Math.max(0, Math.min(pageLimit, getRealRowCount() - pageOffset * pageLimit));
		}

		public int getRowCount() {
			// The summary rows are a blank row, a page total (only with several pages) and a
			// total. They are added only when the report has rows.
			return getPageRowCount() + (extraRows && getRealRowCount() > 0 ? (getPageCount() > 1 ? 3 : 2) : 0);
		}

		public int getColumnCount() {
			return model.getColumnCount();
		}

		@Override
		public String getColumnName(int col) {
			return model.getColumnName(col);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Summary rows are never editable.
			return row < getPageRowCount() && model.isCellEditable(getRealRow(row), col);
		}

		public Object getValueAt(int row, int col) {
			int n = getPageRowCount();
			if (row < n) {
				return model.getValueAt(getRealRow(row), col);
			}
			if (row == n) {
				return "";
			}
			// With a single page the row after the blank is already the total.
			boolean pageTotal = row == n + 1 && getPageCount() > 1;
			if (col == 1) {
				return pageTotal ? "Page total" : "Total";
			}
			// The report's first row decides which columns get summed. Row 0 always exists here,
			// because summary rows appear only when the report has rows.
			if (!(model.getValueAt(0, col) instanceof BigDecimal)) {
				return "";
			}
			BigDecimal sum = BigDecimal.ZERO;
			// The page total covers only this page's report rows, from getRealRow(0) up to but not
			// including getRealRow(n). The total covers every row. Values that are not BigDecimal
			// are skipped.
			for (int i = pageTotal ? getRealRow(0) : 0; i < (pageTotal ? getRealRow(n) : getRealRowCount()); i++) {
				Object value = model.getValueAt(i, col);
				if (value instanceof BigDecimal) {
					sum = sum.add((BigDecimal) value);
				}
			}
			return sum;
		}
	}

	public PMJPanel(SBAbstractTableModel model, SBJTable table, JPanelNoResults noResults, boolean extraRows, String filterText) {
		super(new GridBagLayout());
		this.model = model;
		this.table = table;
		this.noResults = noResults;
		this.extraRows = extraRows;
		// The table shows the paging model, so changes to the report model reach it only through
		// handleTableModelEvent.
		table.setModel(pagingModel);

		firstButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(0);
			}
		});
		previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// No bounds check here: refreshPaging clamps the offset, and the buttons are
				// disabled at either end.
				showPage(pagingModel.pageOffset - 1);
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(pagingModel.pageOffset + 1);
			}
		});
		lastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(pagingModel.getPageCount() - 1);
			}
		});
		pageLabel.setName("lPage");
		navigationPanel.add(firstButton);
		navigationPanel.add(previousButton);
		navigationPanel.add(pageLabel);
		navigationPanel.add(nextButton);
		navigationPanel.add(lastButton);
		navigationPanel.setOpaque(false);
		toolbar.setOpaque(false);
		setOpaque(false);
		toolbar.add(navigationPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(toolbar, c);
		// The table sits directly in this panel and not in a scroll pane, so its header has to be
		// added separately.
		add(table.getTableHeader(), c);
		// The table takes the spare height and stays at the top. The "no results" panel fills the
		// same space while the table is hidden.
		c.anchor = GridBagConstraints.NORTH;
		c.weighty = 1;
		add(table, c);
		c.fill = GridBagConstraints.BOTH;
		add(noResults, c);
		refreshPaging();
	}

	private static JButton navigationButton(String text, String name) {
		JButton b = new JButton(text);
		b.setName(name);
		return b;
	}

	private void showPage(int page) {
		// Any page number is accepted here; refreshPaging brings it back into range.
		pagingModel.pageOffset = page;
		refreshPaging();
	}

	/** Adds a component to the toolbar area above the table (the navigation is at 0,0). */
	public void addComponent(Component component, GridBagConstraints constraints) {
		toolbar.add(component, constraints);
	}

	/** The report model's row for a row of the table. */
	public int getRealRow(int viewRow) {
		// Example: page offset 2, 20 rows per page, table row 3 gives report row 43.
		return pagingModel.pageOffset * pagingModel.pageLimit + viewRow;
	}

	/** Shows the table, or the "no results" panel when the report is empty. */
	public void updateVisibility() {
		boolean any = model.getRowCount() > 0;
		table.setVisible(any);
		table.getTableHeader().setVisible(any);
		noResults.setVisible(!any);
		revalidate();
		repaint();
	}

	/** Back to the first page. */
	public void resetData() {
		showPage(0);
	}

	/** The report model changed: pass it on to the table. */
	public void handleTableModelEvent(TableModelEvent e) {
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			// A structure change gets the same event on the paging model, so the table rebuilds
			// its columns.
			pagingModel.fireTableStructureChanged();
		} else {
			// Rows may have been added or removed, so the page is clamped again.
			refreshPaging();
		}
	}

	/** Keeps the page within the page count, updates the navigation and redraws the table. */
	public void refreshPaging() {
		int pages = pagingModel.getPageCount();
		// Example: on page 3 of 3, the rows drop to 30 at 20 per page, giving 2 pages; the offset
		// becomes 1. Math.max runs last, so the offset never goes below 0.
		pagingModel.pageOffset = Math.max(0, Math.min(pagingModel.pageOffset, pages - 1));
		pageLabel.setText("Page " + (pagingModel.pageOffset + 1) + " of " + pages);
		navigationPanel.setVisible(pages > 1);
		firstButton.setEnabled(pagingModel.pageOffset > 0);
		previousButton.setEnabled(pagingModel.pageOffset > 0);
		nextButton.setEnabled(pagingModel.pageOffset < pages - 1);
		lastButton.setEnabled(pagingModel.pageOffset < pages - 1);
		// This fires even when the page is unchanged, because the rows under it may have changed.
		pagingModel.fireTableDataChanged();
	}
}
