/*
 * Turns a text field into a type-ahead box: each edit to the document starts a SwingWorker that
 * asks the AutosuggesterDataBuilder for matches, and the worker's done() fills a JList inside a
 * non-focusable popup, sizes it between the minimum and maximum popup sizes and shows it under the
 * field. Arrow, Enter and Escape bindings plus mouse listeners move the list selection and end in
 * acceptSelection or deleteSelected. Both write the chosen item's name into the document with the
 * document listener detached, so the write does not start another search. Observers added through
 * addObserver get 1 when an item is selected and 2 when none is or a search found nothing. An
 * optional synthetic "Add New" row at index 0 and a delete zone at the right edge of rows are
 * handed to separately registered listeners.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import brivomex.util.SBObservable;

public class SBAutoSuggesterJTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	/**
	 * Read once, when the static addNewItem is built, so assigning a new value later changes the
	 * ActionEvent command sent from acceptSelection but not the label shown in the list.
	 */
	public static String addNewText = "&lt Add New &gt";
	public static String deleteDisabledMessage = "You can't delete this record";
	public static String deleteTooltip = "Delete the record";

	protected boolean focusAdditions;
	protected JScrollPane listScrollPane;
	protected JPopupMenu popUpMenu;
	protected JList suggestionList;
	protected JPanel contentPanel;
	protected InputMap inputMap;
	protected ActionMap actionMap;
	/**
	 * Limit passed to buildItems for ordinary searches; the initial fill in buildUi asks for 1
	 * item instead.
	 */
	protected int maxListSize = 2000;
	protected AutosuggesterItem selectedItem;
	/**
	 * Survives between workers; a cancelled worker leaves the previous run's array here.
	 */
	Object[] lastResults;
	/**
	 * Each new search cancels the worker held here before replacing it, so at most one search is
	 * current.
	 */
	SwingWorker<Object[], Void> worker;
	/**
	 * Together with maximumPopupSize this clamps the popup size computed in done(); buildUi
	 * resizes this same Dimension object to 215 wide when the icon renderer is used.
	 */
	protected Dimension minimumPopupSize = new Dimension(200, 60);
	protected Dimension maximumPopupSize = new Dimension(300, 600);
	SBLoadingListener loadingListener = null;
	boolean alertIfNoMatch = false;
	/**
	 * Detached while selection code rewrites the text, so that the rewrite does not clear
	 * selectedItem or start a search.
	 */
	private ACDocumentListener documentListener = new ACDocumentListener();
	SBObservable observable = new SBObservable();
	AutosuggesterDataBuilder dataBuilder;
	boolean addNew = false;
	AddNewActionListener addNewActionListener;
	// id of the synthetic "Add New" entry placed at the top of the list
	private static final int ADD_NEW_ID = -999999;
	/**
	 * Static, so every instance inserts the same object; it is recognised by ADD_NEW_ID rather
	 * than by identity.
	 */
	private static final AutosuggesterItem addNewItem = new AutosuggesterItem(ADD_NEW_ID,
			addNewText, "<html>" + addNewText + "</html>", null);
	DeleteActionListener deleteActionListener;
	private boolean showDeleteButton = false;
	private boolean deleteButtonPressed = false;

	public SBAutoSuggesterJTextField() {
		this(false);
	}

	/**
	 * showDeleteButton has to be set before buildUi, because buildUi chooses the cell renderer
	 * from it; with no data builder the initial list is empty.
	 */
	public SBAutoSuggesterJTextField(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
		focusAdditions = false;
		buildUi();
	}

	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder) {
		this.dataBuilder = dataBuilder;
		focusAdditions = false;
		buildUi();
	}

	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
		this.dataBuilder = dataBuilder;
		focusAdditions = false;
		buildUi();
	}

	/**
	 * addNew is set before buildUi so the renderer and the initial single-row fill already include
	 * the Add New entry.
	 */
	public SBAutoSuggesterJTextField(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
		this.showDeleteButton = showDeleteButton;
		this.dataBuilder = dataBuilder;
		this.focusAdditions = false;
		this.addNew = addNew;
		buildUi();
	}

	/**
	 * Takes effect at the next search; the list already shown is not reloaded.
	 */
	public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
		this.dataBuilder = dataBuilder;
	}

	/**
	 * Changes later searches and selection handling, but not the renderer buildUi has already
	 * installed.
	 */
	public void setAddNew(boolean enabled) {
		addNew = enabled;
	}

	public void setAddNewActionListener(AddNewActionListener listener) {
		addNewActionListener = listener;
	}

	public void clearAddNewActionListener() {
		addNewActionListener = null;
	}

	public AddNewActionListener getAddNewActionListener() {
		return addNewActionListener;
	}

	public void setDeleteActionListener(DeleteActionListener listener) {
		deleteActionListener = listener;
	}

	public void clearDeleteActionListener() {
		deleteActionListener = null;
	}

	public DeleteActionListener getDeleteActionListener() {
		return deleteActionListener;
	}

	void setLoadingListener(SBLoadingListener sBLoadingListener) {
		loadingListener = sBLoadingListener;
	}

	/**
	 * Called by every constructor; creates the popup and list, wires the document listener, the
	 * four key bindings and the focus listener.
	 */
	public void buildUi() {
		popUpMenu = new JPopupMenu();
		// The popup and list refuse focus so that keystrokes keep reaching the text field while
		// the list is shown.
		popUpMenu.setFocusable(false);
		if (!showDeleteButton && !addNew) {
			suggestionList = new JList(getSuggestions("", true));
		} else {
			suggestionList = new JList(getSuggestions("", true));
			suggestionList.setCellRenderer(
					new IconListRenderer(addNew, showDeleteButton));
			minimumPopupSize.setSize(new Dimension(215, 60));
		}
		suggestionList.setUI(new FastListUI());
		suggestionList.setFont(UIManager.getFont("TextField.font"));
		suggestionList.setForeground(UIManager.getColor("TextField.foreground"));
		suggestionList.addMouseMotionListener(new JListMouseMotionListener());
		suggestionList.addMouseListener(new JListMouseAdapter());
		suggestionList.setFocusable(false);
		listScrollPane = new JScrollPane(suggestionList);
		listScrollPane.setBorder(null);
		popUpMenu.setLayout(new GridBagLayout());
		// Weights of 1 with BOTH fill let the scroll pane take the whole popup once done() sets
		// its preferred size.
		popUpMenu.add(listScrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		setEditable(true);
		getDocument().addDocumentListener(documentListener);
		inputMap = getInputMap();
		actionMap = getActionMap();
		String actionKey = "downaction";
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		// The action name passed to LAction must be exactly "down", "up", "select" or "escape",
		// since actionPerformed dispatches on it.
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("down"));
		actionKey = "upaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("up"));
		actionKey = "selectaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("select"));
		actionKey = "escapeaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("escape"));
		this.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss leaves the popup open; observers are told 1 or 2 on every
				// focus loss, temporary or not.
				if (!e.isTemporary()) {
					hidePopUp();
				}
				if (selectedItem != null) {
					observable.notifyObservers(Integer.valueOf(1));
				} else {
					observable.notifyObservers(Integer.valueOf(2));
				}
			}
		});
	}

	/**
	 * Synchronized because it runs on the worker thread and, from buildUi and selectItem, on the
	 * calling thread. Colour and beep changes are posted to the event thread. Example: input "xy",
	 * builder returns nothing, alertIfNoMatch on: beep, alert colours, observers get 2. With no
	 * builder it returns an empty array, without an Add New row.
	 */
	protected synchronized Object[] getSuggestions(String input, boolean initial) {
		if (dataBuilder != null) {
			final List<AutosuggesterItem> data = dataBuilder.buildItems(input, initial ? 1 : maxListSize);
			// Empty or null input never raises the alert, only non-empty text with zero matches.
			final boolean alert = data.isEmpty() && alertIfNoMatch && input != null && !input.isEmpty();
			final boolean matched = data.size() > 0;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (alert) {
						Toolkit.getDefaultToolkit().beep();
						setBackground(UIManager.getColor("TextField.alertColor") != null ?
							UIManager.getColor("TextField.alertColor") : Color.PINK);
							setForeground(UIManager.getColor("TextField.alertForegroundColor") != null ?
							UIManager.getColor("TextField.alertForegroundColor") : Color.BLACK);
					} else if (matched && alertIfNoMatch) {
						setBackground(UIManager.getColor("TextField.background"));
						setForeground(UIManager.getColor("TextField.foreground"));
					}
					if (!matched) {
						observable.notifyObservers(Integer.valueOf(2));
					}
				}
			});
			// Inserted after matched was computed, so an Add New row alone still counts as no
			// match; the builder's list must accept add when addNew is set.
			if (addNew) {
				data.add(0, addNewItem);
			}
			return data.toArray();
		}
		return new Object[0];
	}

	protected synchronized Object[] getSuggestions(String input) {
		return getSuggestions(input, false);
	}

	/**
	 * Only acts when a delete listener is set and a row is selected; the popup is hidden before
	 * the callback, and afterwards the selection and the text are cleared.
	 */
	public void deleteSelected() {
		if (deleteActionListener != null) {
			selectedItem = (AutosuggesterItem) suggestionList.getSelectedValue();
			if (selectedItem != null) {
				hidePopUp();
				deleteActionListener.onDelete(new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, selectedItem.getItemName(),
						System.currentTimeMillis(), 0), selectedItem);
				selectedItem = null;
				this.setText("");
			}
		}
	}

	/**
	 * The cursor choice looks at the row selected before this move; the selection then follows the
	 * pointer to the row under it.
	 */
	protected class JListMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			JList list = (JList) e.getComponent();
			if (list.getSelectedIndex() == 0 && addNew) {
				list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else if (showDeleteButton) {
				// Called for its tooltip and cursor side effects; its result is not used here.
				isOverDeleteArea(e);
			} else {
				list.setCursor(null);
			}
			list.setSelectedIndex(list.locationToIndex(e.getPoint()));
		}
	}

	protected class JListMouseAdapter extends MouseInputAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 || e.getClickCount() == 1) {
				if (showDeleteButton) {
					// Deletes only when the pointer is in the right-edge zone and the selected row
					// is deletable; any other click accepts the row.
					if (isOverDeleteArea(e) && ((AutosuggesterItem) suggestionList.getSelectedValue()).isDeletable()) {
						SBAutoSuggesterJTextField.this.deleteButtonPressed = true;
						deleteSelected();
					} else {
						SBAutoSuggesterJTextField.this.deleteButtonPressed = false;
						acceptSelection();
					}
				} else {
					SBAutoSuggesterJTextField.this.deleteButtonPressed = false;
					acceptSelection();
					observable.notifyObservers(Integer.valueOf(1));
				}
			}
		}
	}

	/**
	 * Every insert or removal clears selectedItem, so the field counts as unselected until a row
	 * is accepted again. Searches start only while the field has focus, so text changes made when
	 * it is unfocused do not open the popup.
	 */
	protected class ACDocumentListener implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			selectedItem = null;
			if (e.getDocument().getLength() > 0) {
				if (hasFocus()) {
					refreshSuggestions(false);
				}
			} else {
				if (alertIfNoMatch) {
					setBackground(UIManager.getColor("TextField.background"));
				}
				hidePopUp();
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			selectedItem = null;
			if (e.getDocument().getLength() == 0) {
				// Emptying the field cancels the pending search, so its late results cannot reopen
				// the popup.
				if (worker != null) {
					worker.cancel(true);
				}
				hidePopUp();
				if (alertIfNoMatch) {
					setBackground(UIManager.getColor("TextField.background"));
				}
			} else {
				if (hasFocus()) {
					refreshSuggestions(false);
				}
			}
		}
	}

	public void showSuggestions() {
		refreshSuggestions(true);
	}

	/**
	 * Reads the whole document text and passes it on; a BadLocationException is only printed.
	 */
	public void refreshSuggestions(boolean forceShow) {
		try {
			String in = getDocument().getText(0, getDocument().getLength());
			showSuggestionsFor(in, forceShow);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	public void showSuggestionsFor(String in) {
		showSuggestionsFor(in, true);
	}

	/**
	 * Cancels the previous worker, runs getSuggestions(in) in the background and handles the
	 * result in done() on the event thread.
	 */
	public void showSuggestionsFor(final String in, final boolean forceShow) {
		if (worker != null) {
			worker.cancel(true);
		}
		worker = new SwingWorker<Object[], Void>() {

			// beforeLoad is posted to the event thread; a worker cancelled before it starts
			// returns null without querying.
			public Object[] loadSuggestions() {
				if (!isCancelled()) {
					if (loadingListener != null) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								loadingListener.beforeLoad();
							}
						});
					}
					return getSuggestions(in);
				}
				return null;
			}

			@Override
			public void done() {
				try {
					// A cancelled worker keeps the lastResults of an earlier run, and the
					// isCancelled check below hides the popup.
					if (!isCancelled()) {
						lastResults = get();
					}
				} catch (InterruptedException ignore) {
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// afterLoad is also called on this path, so every beforeLoad has a matching
				// afterLoad.
				if (lastResults == null || lastResults.length == 0 || isCancelled()) {
					hidePopUp();
					if (loadingListener != null) {
						loadingListener.afterLoad();
					}
				} else {
					if (!isCancelled() && !getText().equals("")) {
						popUpMenu.show(SBAutoSuggesterJTextField.this, 0, getHeight());
						listScrollPane.getHorizontalScrollBar().setValue(0);
					}
					suggestionList.setListData(lastResults);
					// Index 0 is selected by default; with Add New the first real match at index 1
					// is preselected instead. If only the Add New row exists, index 1 is past the
					// end, JList ignores it and row 0 stays selected.
					suggestionList.setSelectedIndex(0);
					if (addNew && lastResults.length > 0) {
						suggestionList.setSelectedIndex(1);
					}
					// Hidden before the new preferred size is set; the show further down then lays
					// the popup out at that size.
					popUpMenu.setVisible(false);
					if (loadingListener != null) {
						loadingListener.afterLoad();
					}
					// Width is the list's preferred width plus 30, height is the row count times
					// the first row's height plus 25, each clamped to the min/max sizes. Example:
					// 5 rows of 18 px give 115, inside 60..600; 40 rows give 745, clamped to 600;
					// width 150+30=180 becomes 200.
					Dimension pd = new Dimension((int) (suggestionList.getPreferredSize().getWidth() + 30),
							suggestionList.getModel().getSize() * suggestionList.getCellBounds(0, 0).height + 25);
					pd.width = ((minimumPopupSize.width <= pd.width) && (pd.width <= maximumPopupSize.width)) ? pd.width :
						(pd.width < minimumPopupSize.width) ? minimumPopupSize.width : maximumPopupSize.width;
					pd.height = ((minimumPopupSize.height <= pd.height) && (pd.height <= maximumPopupSize.height)) ? pd.height :
						(pd.height < minimumPopupSize.height) ? minimumPopupSize.height : maximumPopupSize.height;
					popUpMenu.setPreferredSize(pd);
					// Shown when the search was for empty text or the field still has text; if the
					// user cleared the field meanwhile it stays hidden.
					if (!isCancelled() && (in.isEmpty() || !getText().equals(""))) {
						popUpMenu.show(SBAutoSuggesterJTextField.this, 0, getHeight());
						listScrollPane.getHorizontalScrollBar().setValue(0);
					}
				}
			}

			@Override
			protected Object[] doInBackground() throws Exception {
				return loadSuggestions();
			}
		};
		worker.execute();
	}

	/**
	 * Only hides the popup; the list contents and selection stay for the next show.
	 */
	public void hidePopUp() {
		popUpMenu.setVisible(false);
		popUpMenu.setVisible(false);
		popUpMenu.setVisible(false);
	}

	/**
	 * Reloads the list synchronously for search, then finds item by id; each match rewrites the
	 * text with the listener detached and notifies 1. If nothing matches, the text and
	 * selectedItem stay as they were.
	 */
	public void selectItem(AutosuggesterItem item, String search) {
		try {
			suggestionList.setListData(getSuggestions(search));
			ListModel model = suggestionList.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
				if (el.getId() == item.getId()) {
					selectedItem = el;
					Document document = getDocument();
					document.removeDocumentListener(documentListener);
					document.remove(0, getDocument().getLength());
					String text = selectedItem.getItemName();
					text = text.trim();
					document.insertString(0, text, null);
					document.addDocumentListener(documentListener);
					observable.notifyObservers(Integer.valueOf(1));
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the exact name against the rows already in the list, without reloading; the name is
	 * compared before trimming.
	 */
	public void setSelectedItem(String s) {
		try {
			ListModel model = suggestionList.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				AutosuggesterItem el = (AutosuggesterItem) model.getElementAt(i);
				if (el.getItemName().equals(s)) {
					selectedItem = el;
					Document document = getDocument();
					document.removeDocumentListener(documentListener);
					document.remove(0, getDocument().getLength());
					String text = selectedItem.getItemName();
					text = text.trim();
					document.insertString(0, text, null);
					document.addDocumentListener(documentListener);
					observable.notifyObservers(Integer.valueOf(1));
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless a row is selected and the popup is visible, which lets the Enter action
	 * move focus when the popup is closed.
	 */
	public void acceptSelection() {
		try {
			if (suggestionList.getSelectedIndex() == -1) {
				return;
			}
			if (!popUpMenu.isVisible()) {
				return;
			}
			selectedItem = (AutosuggesterItem) suggestionList.getSelectedValue();
			// Without an Add New listener the Add New row is accepted like an ordinary item, and
			// its label is written into the field.
			if (selectedItem.getId() == ADD_NEW_ID && addNewActionListener != null) {
				selectedItem = null;
				hidePopUp();
				addNewActionListener.onAddNew(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, addNewText, System.currentTimeMillis(), 0));
				return;
			}
			Document document = getDocument();
			document.removeDocumentListener(documentListener);
			document.remove(0, getDocument().getLength());
			String text = selectedItem.getItemName();
			text = text.trim();
			document.insertString(0, text, null);
			document.addDocumentListener(documentListener);
			if (worker != null) {
				worker.cancel(true);
			}
			hidePopUp();
			selectedItem = (AutosuggesterItem) suggestionList.getSelectedValue();
			observable.notifyObservers(Integer.valueOf(1));
			// After the text is written, the caret goes to the start and focus moves to the next
			// component.
			setCaretPosition(0);
			this.requestFocus();
			this.transferFocus();
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}

	public AutosuggesterItem getSelectedItem() {
		return selectedItem;
	}

	public int getMaxListSize() {
		return maxListSize;
	}

	public void setMaxListSize(int maxListSize) {
		this.maxListSize = maxListSize;
	}

	public JPopupMenu getPopUp() {
		return popUpMenu;
	}

	/**
	 * One class serves all four bindings; actionPerformed chooses what to do from the Name value
	 * given at construction.
	 */
	protected class LAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public LAction(String s) {
			super(s);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (getValue("Name").equals("down")) {
				if (!popUpMenu.isVisible()) {
					showSuggestions();
				} else {
					// When the popup is hidden, Down starts a search of the current text instead
					// of moving. Otherwise the index stops at the last row: with 4 rows, index 3
					// stays 3.
					suggestionList.setSelectedIndex(suggestionList.getSelectedIndex() < suggestionList.getModel().getSize() - 1
							? suggestionList.getSelectedIndex() + 1 : suggestionList.getModel().getSize() - 1);
				}
				scrollToSelection();
			}
			if (getValue("Name").equals("up")) {
				// Stops at 0; from no selection (-1) it also goes to 0.
				suggestionList.setSelectedIndex(suggestionList.getSelectedIndex() > 0 ? suggestionList.getSelectedIndex() - 1 : 0);
				scrollToSelection();
			}
			if (getValue("Name").equals("select")) {
				SBAutoSuggesterJTextField.this.deleteButtonPressed = false;
				acceptSelection();
				// Also true after a successful accept, because acceptSelection hides the popup.
				if (suggestionList.getSelectedIndex() == -1 || !popUpMenu.isVisible()) {
					if (focusAdditions) {
						transferFocus();
					}
				}
			}
			if (getValue("Name").equals("escape")) {
				hidePopUp();
			}
		}
	}

	/**
	 * Returns -1 when no item is selected.
	 */
	public int getIdOfSelectedItem() {
		if (selectedItem != null) {
			return selectedItem.getId();
		} else {
			return -1;
		}
	}

	public Dimension getMinimumPopupSize() {
		return minimumPopupSize;
	}

	public void setMinimumPopupSize(Dimension minimumPopupSize) {
		this.minimumPopupSize = minimumPopupSize;
	}

	public Dimension getMaximumPopupSize() {
		return maximumPopupSize;
	}

	public void setMaximumPopupSize(Dimension maximumPopupSize) {
		this.maximumPopupSize = maximumPopupSize;
	}

	/**
	 * Scrolls when less than one row height of the selected row is visible, placing that row 50 px
	 * below the top of the view. Example: rows are 18 px and 9 px are visible, so it scrolls. With
	 * no selection getCellBounds returns null and nothing happens.
	 */
	public void scrollToSelection() {
		Rectangle viewr = listScrollPane.getViewport().getViewRect();
		Rectangle listr = suggestionList.getCellBounds(
				suggestionList.getSelectedIndex(), suggestionList.getSelectedIndex());
		if (viewr != null && listr != null) {
			Rectangle intr = SwingUtilities.computeIntersection(
					(int) viewr.getX(), (int) viewr.getY(),
					(int) viewr.getWidth(), (int) viewr.getHeight(), listr);
			listr = suggestionList.getCellBounds(suggestionList.getSelectedIndex(), suggestionList.getSelectedIndex());
			if (intr.getHeight() < suggestionList.getCellBounds(0, 0).height) {
				listScrollPane.revalidate();
				listScrollPane.getViewport().setViewPosition(new Point(listr.x + 10, listr.y - 50));
			}
		}
	}

	/**
	 * beforeLoad is queued from the worker thread before the query; afterLoad runs in done() on
	 * the event thread.
	 */
	public interface SBLoadingListener {
		void beforeLoad();

		void afterLoad();
	}

	/**
	 * Counts from the builder plus one for Add New; it does not reflect the rows currently in the
	 * list.
	 */
	public long getItemCount() {
		if (dataBuilder != null) {
			return dataBuilder.getCount() + (addNew ? 1 : 0);
		}
		return 0 + (addNew ? 1 : 0);
	}

	public boolean isFocusAdditions() {
		return focusAdditions;
	}

	public void setFocusAdditions(boolean focusAdditions) {
		this.focusAdditions = focusAdditions;
	}

	@Override
	public String getText() {
		return super.getText();
	}

	/**
	 * True only while the worker is STARTED; a worker still PENDING after execute reports false.
	 */
	public boolean isWorking() {
		if (worker == null) {
			return false;
		}
		return worker.getState() == SwingWorker.StateValue.STARTED;
	}

	public void cancelWorker() {
		if (worker != null && worker.getState() == SwingWorker.StateValue.STARTED) {
			worker.cancel(true);
		}
	}

	public boolean isAlertIfNoMatch() {
		return alertIfNoMatch;
	}

	public void setAlertIfNoMatch(boolean alertIfNoMatch) {
		this.alertIfNoMatch = alertIfNoMatch;
	}

	public void setShowDeleteButton(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
	}

	/**
	 * The zone is the right-most 15 px of the list: at width 215, x = 205 leaves 10, so the
	 * pointer is inside it. Deletability is read from the currently selected row.
	 */
	public boolean isOverDeleteArea(MouseEvent e) {
		if ((suggestionList.getSize().width - e.getPoint().x) < 15) {
			if (!((AutosuggesterItem) suggestionList.getModel().getElementAt(suggestionList.getSelectedIndex())).isDeletable()) {
				suggestionList.setToolTipText(deleteDisabledMessage);
				suggestionList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				suggestionList.setToolTipText(deleteTooltip);
				suggestionList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			return true;
		} else {
			suggestionList.setToolTipText("");
			suggestionList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return false;
	}

	public boolean isDeleteButtonPressed() {
		return deleteButtonPressed;
	}

	/**
	 * suggestionList is null until buildUi has run, hence the check; afterwards the list is named
	 * "list_" plus this field's name.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		if (suggestionList != null) {
			suggestionList.setName("list_" + getName());
		}
	}

	public void addObserver(Observer o) {
		observable.addObserver(o);
	}

	/**
	 * True only for the internal observable that this field notifies.
	 */
	public boolean isSameObservable(Observable o) {
		return observable.equals(o);
	}
}
