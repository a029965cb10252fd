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
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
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

/**
 * This class implements an autocomplete textarea. It shows the suggestions in a {@link JList} 
 * inside a popup under the textarea.
 * 
 * This class as most of the java classes is not thread safe.
 */
public class SBAutoSuggesterJTextArea extends JTextArea {

	/**
	 * Hooks that can be used by the caller to react to the loading of the suggestions. 
	 */
	public interface SBLoadingListener {
		
		/**
		 * Called on the event thread when the Autocomplete starts to load up the list. The loading is asynchronous and is run on a different thread, 
		 * hence you can freeze/disable the form inside the handler to avoid any interruptions to the autocomplete functionality
		 */
		public void onLoadingStart();
		
		/**
		 * Called when the Autocomplete has finished loading the list. You can enable the form here.  
		 */
		public void onLoadingEnd();
	}
	
	/**
	 * The serial 
	 */
	private static final long serialVersionUID = 12L;
	public static String addNewLabel = "&lt Add New &gt";
	public static String deleteDisabledMessage = "You can't delete this record";
	public static String deleteTooltip = "Delete the record";
	
	/**
	 * If true, pressing enter while no suggestion is selected or shown
	 * shifts focus to next element in the panel/sequence
	 */
    protected boolean focusAdditions;
    
    /**
     * The scroll pane that provides the scroll functionality to the suggestions list
     * 
     */
    protected JScrollPane scrollPane;
    
    /**
     * The popup menu that displays the list of suggestions
     * 
     */
    protected JPopupMenu popUp;
    
    /**
     * The list control that displays the list of suggestions
     * 
     */
    protected JList list;
    
	protected JPanel panel;
	
	/**
	 * {@link InputMap} is used to register different key codes and key actions. 
	 * The main use of this is to bind keys to different functions in the complete. 
	 * Inputmap is not static, each component has its own instance  
	 */
	protected InputMap inputMap; 
	
	/**
	 * The ActionMap in plain english. It works along with {@link InputMap} to invoke different actions based on keys pressed  
	 */
	protected ActionMap actionMap;
	
	/**
	 * Maximum list size, configurable through the setter
	 */
	protected int maxListSize = 2000;
	
	/**
	 * This is the item that's selected by the user through auto completer aka popup
	 */
	protected AutosuggesterItem selectedItem;
	
	/**
	 * Array of objects that are retrieved from the data provider
	 */
	Object[] items;
	
	/**
	 * A worker class that's used to run the long running tasks for popup.
	 */
	SwingWorker<Object[], Void> worker;
	
	/**
	 * Minimum size of the popup. This can be set by the caller based on application requirements
	 */
	protected Dimension minimumPopupSize = new Dimension(200, 60);
	
	/**
	 * Maximum size of the popup. This value does set limit on the size of the popup.
	 */
	protected Dimension maximumPopupSize = new Dimension(300, 600);
	
	/**
	 * The Listener for loading events. 
	 */
	SBLoadingListener loadingListener= null;
	
	/**
	 * If true, the field beeps and gets the alert colors when no suggestion matches the text
	 */
	boolean alertIfNoMatch = false;
	 
	private ACDocumentListener documentListener = new ACDocumentListener();
	SBObservable observable = new SBObservable();
	AutosuggesterDataBuilder dataBuilder;
	
	/**
	 * True if addNew button is enabled to the list control. Enables the caller to implement Add New functionality. 
	 */
	boolean addNew = false;
	
	/**
	 * Listener for the Add New entry that can be registered by the caller
	 */
	AddNewActionListener addNewActionListener;
	
	/**
	 * Id of the special Add New entry 
	 */
	private static final int addNewItemId = -999999;
	/**
	 * Built once when the class loads, from the value addNewLabel has at that moment, so assigning
	 * addNewLabel later does not change the label of this entry.
	 */
	private static final AutosuggesterItem addNewItem = new AutosuggesterItem(addNewItemId, addNewLabel, "<html><a href=''>"+addNewLabel+"</a></html>", null);
	
	/**
	 * Flag that can be set to indicate that delete is allowed in the auto complete. Please 
	 * note that this only shows the delete button in the list box. The actual implementation 
	 * has to be done by the caller.
	 */
	private boolean showDeleteButton = false;
	
	/**
	 * Flag that indicates that delete button was pressed
	 */
	private boolean deleteButtonPressed = false;
	DeleteActionListener deleteActionListener;
	
	/**
	 * Constructor. Creates the auto complete without a data builder and without the delete button.
	 */
	public SBAutoSuggesterJTextArea() {
		this(false);
	}
	
	public SBAutoSuggesterJTextArea(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
		this.focusAdditions = false;
		// init reads showDeleteButton and addNew, so both must be set before it is called.
		init();
	}
	
	/**
	 * Constructor. Let's the caller initialize the auto complete by passing the builder of the suggestions.
	 */
	public SBAutoSuggesterJTextArea(AutosuggesterDataBuilder dataBuilder) {

		this.dataBuilder = dataBuilder;
		this.focusAdditions = false;
		
		init();
	}
	
	/**
	 * Constructor. Let's the caller initialize the auto complete by passing the builder of the suggestions.
	 * 
	 * @param showDeleteButton if true, will show the delete button in the list
	 */
	public SBAutoSuggesterJTextArea(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
		this.dataBuilder = dataBuilder;
		this.focusAdditions = false;
		
		init();
	}

	/**
	 * Constructor. Let's the caller initialize the auto complete by passing the builder of the suggestions.
	 * 
	 * @param showDeleteButton if true, will show the delete button in the list
	 * @param addNew if true, will show the add new button in the list
	 */
	public SBAutoSuggesterJTextArea(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
		this.showDeleteButton = showDeleteButton;
		this.dataBuilder = dataBuilder;
		this.focusAdditions = false;
		this.addNew = addNew;
		
		init();
	}
	
    public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
		this.dataBuilder = dataBuilder;
	}
    
    public void setAddNew(boolean enabled){
    	this.addNew = enabled;
    }

	public void setAddNewActionListener(AddNewActionListener listener){
    	this.addNewActionListener = listener;
    }
    
    public void clearAddNewActionListener(){
    	this.addNewActionListener = null;
    }
    
    public AddNewActionListener getAddNewActionListener(){
    	return this.addNewActionListener;
    }

    public void setDeleteActionListener(DeleteActionListener listener){
    	this.deleteActionListener = listener;
    }
    
    public void clearDeleteActionListener(){
    	this.deleteActionListener = null;
    }
    
    public DeleteActionListener getDeleteActionListener(){
    	return this.deleteActionListener;
    }

	/**
	 * Set a listener for {@link SBLoadingListener}, notified when the suggestions start and finish loading.
	 */
	void setLoadingListener(SBLoadingListener sBLoadingListener) {
		this.loadingListener = sBLoadingListener;
	}

	/**
	 * Initialize the auto complete. Creates the popup with the list control and binds the keys.
	 */
	public void init() {

		this.setWrapStyleWord(true);
		this.setLineWrap(true);
		this.popUp = new JPopupMenu();
		
		// restores main window focus
		this.popUp.setFocusable(false);
		
		// if delete button / add new button is to be shown we need to use the special list cell renderer
		// see IconListRenderer
		if (!showDeleteButton && !addNew) {
			// The renderer is chosen here, once, from showDeleteButton and addNew. Changing those
			// flags after construction does not swap the renderer.
			this.list = new JList(this.fetchItems("", true)) {
				private static final long serialVersionUID = 1L;
			
				@Override
				public ListCellRenderer getCellRenderer() {
					return super.getCellRenderer();
				}							
			};
			
		} else {
			this.list = new JList<>(this.fetchItems("", true));
			this.list.setCellRenderer(new IconListRenderer(addNew, showDeleteButton));
			minimumPopupSize.setSize(new Dimension(215, 60));
			
			
		}

		this.list.setUI(new FastListUI());
		this.list.setFont(UIManager.getFont("TextField.font"));
		this.list.setForeground(UIManager.getColor("TextField.foreground"));
		this.list.addMouseMotionListener(new JListMouseMotionListener());
		this.list.addMouseListener(new JListMouseAdapter());
		// restores main window focus
		this.list.setFocusable(false);
		
		this.scrollPane = new JScrollPane(list);
		
		this.scrollPane.setBorder(null);
		this.popUp.setLayout(new GridBagLayout());
		this.popUp.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.setEditable(true);
		this.getDocument().addDocumentListener(documentListener);

		this.inputMap = getInputMap();
		this.actionMap = getActionMap();
		
		//down item selection
		String actionKey = "downaction";
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("down"));
		
		//up item selection
		actionKey = "upaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("up"));
		
		//select item
		actionKey = "selectaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("select"));
		
		//cancel
		actionKey = "escapeaction";
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(stroke, actionKey);
		actionMap.put(actionKey, new LAction("escape"));
			
		this.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {}
			@Override
			public void focusLost(FocusEvent e) {
				// Temporary focus loss does not hide the popup. Observers are notified on every
				// focus loss.
				if (!e.isTemporary())
					hidePopup();
				if (selectedItem != null) {
					observable.notifyObservers(1);
				} else {
					observable.notifyObservers(2);
				}
			}
			
		});
		
	}
	
	/**
	 * Get the items from the datasource.
	 * 
	 * This can take a while, so it is run from the worker thread when the suggestions are requested.
	 */
	protected synchronized Object[] fetchItems(String input, boolean initial) {
		if(this.dataBuilder != null){
			// The initial load asks the builder for at most 1 item. Later searches ask for at most
			// maxListSize items.
			final List<AutosuggesterItem> data = this.dataBuilder.buildItems(input, initial ? 1: maxListSize);
			final boolean typed = input != null && !("").equals(input);
			final boolean matched = data.size() > 0;
			
			// when the search produces no match a beep() is played and the field gets the alert colors (on the event thread)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(!matched && alertIfNoMatch){
						if(typed){
							Toolkit.getDefaultToolkit().beep();
							setBackground(UIManager.getColor("TextField.alertColor") != null ? UIManager.getColor("TextField.alertColor") : Color.PINK); 
							setForeground(UIManager.getColor("TextField.alertForegroundColor") != null ? UIManager.getColor("TextField.alertForegroundColor") : Color.BLACK);
						}
					} else {
						if(matched && alertIfNoMatch){
							setBackground(UIManager.getColor("TextField.background"));
							setForeground(UIManager.getColor("TextField.foreground"));
						}
					}
					
					// Observers get 1 when an item is selected and 2 when there is none. A search
					// with no match also sends 2.
					if(!matched){
						observable.notifyObservers(2);
					}
				}
			});
			
			// The Add New entry is always placed at index 0. done() and the mouse motion listener
			// depend on this position.
			if(this.addNew){
				data.add(0, this.addNewItem);
			}
			
			return data.toArray();
		}
		return new Object[0];
	}
	
	/**
	 * Fetches the suggestions for the given text from the data builder passed in the constructor.
	 *    
	 * @param input text to be searched for
	 * @return array of suggested items
	 */
	protected synchronized Object[] fetchDefaultItems(String input) {
		return this.fetchItems(input, false);
	}
	
    public void deleteSelectedItem() {
    	if(deleteActionListener != null){
    		this.selectedItem = (AutosuggesterItem)list.getSelectedValue();
    		if(selectedItem != null){
    			hidePopup();
    			// The popup is hidden before the listener runs. Afterwards the selection and text
    			// are cleared, and clearing the text also cancels any running search.
    			this.deleteActionListener.onDelete(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedItem.getItemName(), System.currentTimeMillis(), 0), this.selectedItem);
    			this.selectedItem = null;
    			this.setText("");
    		}
    	}
    }

    protected class JListMouseMotionListener extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            JList list = (JList)e.getComponent();
            // Index 0 with addNew enabled is the Add New entry, which gets a hand cursor. The
            // selection then follows the mouse pointer.
            if(list.getSelectedIndex() == 0 && addNew)
            	list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            else if(showDeleteButton){
            	isOverDeleteArea(e);
            } else {
            	list.setCursor(null);
            }
            
        	list.setSelectedIndex(list.locationToIndex(e.getPoint()));
        }
      }
	
	protected class JListMouseAdapter extends MouseInputAdapter {
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount() == 2 || e.getClickCount() == 1){
				if(showDeleteButton) {
					// The delete action runs only in the right-edge area and only for a deletable
					// item. Any other click selects the item.
					if(isOverDeleteArea(e) && ((AutosuggesterItem)list.getSelectedValue()).isDeletable()){
						deleteButtonPressed = true;
						deleteSelectedItem();
					}
					else {
						deleteButtonPressed = false;
						// a click outside the delete area selects the item
						selectSuggestion();
					}
				} else {
					deleteButtonPressed = false;
					selectSuggestion();
					// selectSuggestion already notifies when it selects an item. This second
					// notification is also sent when it returned early.
					observable.notifyObservers(1);
				}
			}
        }
    }
	
	
	protected class ACDocumentListener implements DocumentListener {

		@Override
		public void changedUpdate(DocumentEvent e) {
			// can be ignored in plain text
			// changes notifications for attributes
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			selectedItem = null;
			// Searches only while the field has focus, so text set from code while the field is
			// unfocused does not open the popup.
			if(e.getDocument().getLength() > 0)
			{
				if(hasFocus())
					updateSuggestions(false);
			} else {
				if(alertIfNoMatch){
					setBackground(UIManager.getColor("TextField.background"));
				}
				
				hidePopup();
			}
				
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			selectedItem = null;
			// Clearing the field cancels a running search, so its result cannot reopen the popup
			// over the empty field.
			if (e.getDocument().getLength() == 0) {
				if (worker != null)
					worker.cancel(true);
				hidePopup();
				if(alertIfNoMatch)
					setBackground(UIManager.getColor("TextField.background"));
				
			} else
				if(hasFocus())
					updateSuggestions(false);
			
		}
	}
	
	public void showPopup()
	{
		updateSuggestions(true);
	}
	
	public void updateSuggestions(boolean forceShow) {
		try {
			String in = getDocument().getText(0, getDocument().getLength());
			requestSuggestions(in, forceShow);
		} catch (BadLocationException ex) {
			
			ex.printStackTrace();
		}
			
	}
	
	/**
	 * Initiates the process of acquiring the suggestions from the data source (which is initialized through the builder)
	 * 
	 * @param in text to be search for
	 */
	public void requestSuggestions(final String in) {
		requestSuggestions(in, true);
	}
	
	/**
	 * Initiates the process of acquiring the suggestions from the data source (which is initialized through the builder)
	 * 
	 * @param in			text to be search for
	 * @param forceShow 	if true, forces the suggestions list to show initially
	 */
	public void requestSuggestions(final String in, final boolean forceShow) {
		
		// Only the newest request may show results. Cancelling the previous worker makes its
		// done() take the hide path instead of replacing the list.
		if(this.worker != null)
			this.worker.cancel(true);
		
		this.worker = new SwingWorker<Object[], Void>() {
			public Object[] loadItems(){
				if(!isCancelled()){
					if(loadingListener != null)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								loadingListener.onLoadingStart();
							}
						});
					return fetchDefaultItems(in);	// call the default provider
				}	
				return null;
			}
			

			/**
			 * Called when the background processing in doInBackground() is done. 
			 * This is the place to put GUI logic which needs to be run once the heavy logic has been done on a separate thread
			 */
			@Override
            public void done() {
				try {
					// When the worker was cancelled, items keeps its previous value. The
					// isCancelled check below is what keeps that stale array from being shown.
					if (!isCancelled()) {
						items = get();
					}
				} catch (InterruptedException ignore) {
				} catch (java.util.concurrent.ExecutionException e) {
					e.printStackTrace();
				}
				
				// just hide the popup when no data is retrieved from the data sources or the worker was cancelled
				if (items == null || items.length == 0 || isCancelled()) {
					hidePopup();
					if(loadingListener != null)
						loadingListener.onLoadingEnd();
					return;
				} else {
					if(!isCancelled() && !getText().equals("")){
						// initially slide the scroll bar to left, otherwise things look off
						popUp.show(SBAutoSuggesterJTextArea.this, 0, getHeight());
						scrollPane.getHorizontalScrollBar().setValue(0);
					}
				}
				
				list.setListData(items);
				list.setSelectedIndex(0);
				
				// with add new enabled the first item is the Add New entry, so the second one is selected
				if(addNew && items.length > 0){
					list.setSelectedIndex(1);
				}
				
				// the popup is hidden while the list is updated and its preferred size is computed
				popUp.setVisible(false);
				
				// notify the listener that loading has ended
				if(loadingListener != null)
					loadingListener.onLoadingEnd();
				
				// Add a small padding to the size of the list, its looks better 
				Dimension pd = new Dimension((int)list.getPreferredSize().getWidth() + 30, 
						(list.getModel().getSize() * list.getCellBounds(0, 0).height) + 10);
				
				// Clamps each side into the minimum to maximum popup range. With the default sizes
				// and 16 px rows, 5 items give a height of 5*16+10 = 90, which is kept, and 50
				// items give 810, which is cut to 600. A width of 150+30 = 180 is raised to 200.
				pd.width = minimumPopupSize.width <= pd.width && pd.width <= maximumPopupSize.width
						? pd.width
								: pd.width < minimumPopupSize.width? minimumPopupSize.width : maximumPopupSize.width;
				
				pd.height = minimumPopupSize.height <= pd.height && pd.height <= maximumPopupSize.height
						? pd.height
								: pd.height < minimumPopupSize.height? minimumPopupSize.height : maximumPopupSize.height;
				popUp.setPreferredSize(pd);

				// Shows the popup for an empty request, as from showPopup on an empty field, or
				// while the field still has text. This stops a result arriving after the field was
				// cleared from reopening it.
				if(!isCancelled() && (in.isEmpty() || !getText().equals(""))) {
					popUp.show(SBAutoSuggesterJTextArea.this, 0, getHeight());
					scrollPane.getHorizontalScrollBar().setValue(0);
				}
						
			}
			
			@Override
	        public Object[] doInBackground() throws Exception {
		        return loadItems();
		        
	        }

		};
		
		this.worker.execute();
		
	}

	public void hidePopup() {
		this.popUp.setVisible(false);
		this.popUp.setVisible(false);
		this.popUp.setVisible(false);
	}
	
	public void setSelectedItem(AutosuggesterItem item){
		// Has an effect only while the popup is visible. Otherwise the call is ignored.
		if(popUp.isVisible()){
			this.selectedItem = item;
			this.observable.notifyObservers(1);
		}
			
	}
	
	public void setSelectedItem(String s)
	{
		ListModel model = list.getModel();
		for(int i=0; i<model.getSize(); i++)
		{
			AutosuggesterItem el = (AutosuggesterItem)model.getElementAt(i);
			// Matches by item name. Every match notifies observers, and the last match becomes the
			// selection.
			if(el.getItemName().equals(s)){
				this.selectedItem = el;
				this.observable.notifyObservers(1);
			}
				
		}
	}
	
	public void selectSuggestion() {
			
	        try {
	            if (list.getSelectedIndex() == -1 || this.popUp.isVisible() == false)
	            {
	                return;
	            }
	            this.selectedItem = (AutosuggesterItem)list.getSelectedValue();
	        	// Choosing the Add New entry returns early only when a listener is set, and then
	        	// leaves the text unchanged. With no listener it falls through and is inserted
	        	// like any other item.
	        	if(this.selectedItem.getId() == addNewItemId && addNewActionListener != null){
	        		addNewActionListener.onAddNew(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selectedItem.getItemName(), System.currentTimeMillis(), 0));
	        		return;
	        	}
	            // The document listener is removed while the text is replaced, so the remove and
	            // insert do not clear selectedItem or start a new search that would reopen the
	            // popup.
	            Document document = getDocument();
	            document.removeDocumentListener(documentListener);
	            document.remove(0, getDocument().getLength());
	            
	            String text = this.selectedItem.getItemName();
	            text = text.trim();
	            document.insertString(0, text, null);
	            
	            // readd the document listener
	            document.addDocumentListener(documentListener);
				if (worker != null) {
					worker.cancel(true);
				}
				
				hidePopup();				
				
				// selectedItem is read again after the listeners and hidePopup have run, so
				// observers get the list's current selection.
				this.selectedItem = (AutosuggesterItem)list.getSelectedValue();
				observable.notifyObservers(1);
				
				setCaretPosition(0);
				requestFocus();
				// Focus is requested first, so that transferFocus moves focus on from this field.
				transferFocus();
				
	        } catch (BadLocationException ble) {
	            ble.printStackTrace();
	        }
		
	}
	
	/**
	 * Get the currently selected item from the list control
	 * 
	 * @return {@link AutosuggesterItem} which is currently selected
	 */
	public AutosuggesterItem getSelectedItem(){
		return this.selectedItem;
	}
	
	public int getMaxListSize() {
		return maxListSize;
	}


	public void setMaxListSize(int maxListSize) {
		this.maxListSize = maxListSize;
	}

	public JPopupMenu getPopUp() {
		return this.popUp;
	}
	
	protected class LAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public LAction(String s) {
			super(s);
		}
		public void actionPerformed(ActionEvent e) {
			
			if(this.getValue("Name").equals("down"))
			{
				// Down opens the popup when it is hidden, and otherwise moves the selection one
				// row, stopping at the last row. Up stops at row 0.
				if(!popUp.isVisible())
					showPopup();
				else
					list.setSelectedIndex(list.getSelectedIndex() < list.getModel().getSize()-1 ? list.getSelectedIndex()+1 : list.getModel().getSize()-1);
				scrollToSelection();
			}
			if(this.getValue("Name").equals("up"))
			{
				list.setSelectedIndex(list.getSelectedIndex() > 0 ? list.getSelectedIndex()-1 : 0);
				scrollToSelection();
			}
			if(this.getValue("Name").equals("select"))
			{
				deleteButtonPressed = false;
				selectSuggestion();
				// With focusAdditions set, Enter moves focus on when nothing was selected or the
				// popup is hidden.
				if((list.getSelectedIndex() == -1 || !popUp.isVisible()) && focusAdditions)
					transferFocus();
			}
			if(this.getValue("Name").equals("escape"))
			{
				hidePopup();
			}

		}
	}

	/**
	 * This returns the id of the currently selected item
	 * 
	 * @return integer id
	 */
	public int getIdOfSelectedItem() {
		if(this.selectedItem != null)
			return this.selectedItem.getId();
		// -1 means no item is selected.
		return -1;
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
	
	public void scrollToSelection() {
	
	    Rectangle viewr = scrollPane.getViewport().getViewRect();
	    Rectangle listr = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
	
	    if (viewr != null && listr != null) {
	    	
	    	Rectangle intr = SwingUtilities.computeIntersection((int)viewr.getX(), (int)viewr.getY(), (int)viewr.getWidth(), (int)viewr.getHeight(), listr);
	        listr = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
	        // if cell is not fully visible, scroll...
	        if(intr.getHeight() < list.getCellBounds(0,0).height){
	            scrollPane.revalidate();
	            scrollPane.getViewport().setViewPosition(new Point(listr.x+10, listr.y-50));
	            
	        }
	        
	    }
	    
	}
	
	/**
	 * Get the total count of the elements that will be searched in the data source
	 * 
	 * @return the total count of the elements in the data source
	 */
	public long getItemCount(){
		if(this.dataBuilder != null)
			return this.dataBuilder.getCount() + (this.addNew? 1 : 0);
		return 0 + (this.addNew? 1 : 0);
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
	
	public boolean isWorking(){
		if(this.worker == null) return false;		
		// True only while doInBackground is running. A worker that is pending or done reports
		// false.
		return this.worker.getState() == SwingWorker.StateValue.STARTED;
	}
	
	/**
	 * Cancels the worker process which is retrieving suggestions from the data source asynchronously 
	 */
	public void cancelWorker(){
		if(this.worker != null && this.worker.getState() == SwingWorker.StateValue.STARTED){
			this.worker.cancel(true);
		}
	}

	public boolean isAlertIfNoMatch() {
		return alertIfNoMatch;
	}

	public void setAlertIfNoMatch(boolean alertIfNoMatch) {
		this.alertIfNoMatch = alertIfNoMatch;
	}
	
	public void setShowDeleteButton(boolean showDeleteButton){
		this.showDeleteButton = showDeleteButton;
	}
	
	public boolean isOverDeleteArea(MouseEvent e) {
		// The delete area is the last 15 px at the right edge of the list. Returns true there,
		// whether or not the item is deletable, and sets the tooltip and cursor to match.
		if(list.getSize().width - e.getPoint().x < 15){
			if(!((AutosuggesterItem)list.getModel().getElementAt(list.getSelectedIndex())).isDeletable() ){
				list.setToolTipText(deleteDisabledMessage);
				list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				list.setToolTipText(deleteTooltip);
				list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}			
			return true;
		}

		list.setToolTipText("");
		list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return false;
	}

	public boolean isDeleteButtonPressed() {
		return this.deleteButtonPressed;
	}
	
	@Override
	public void setName(String name) {
		super.setName(name);
		// also update the list name which can be used for searching in the hierarchy
		if(this.list != null)
			this.list.setName("list_" + this.getName());
	};
	
	public void addObserver(Observer o) {
		observable.addObserver(o);
	}
	
	public boolean isSameObservable(Observable o) {
		return observable.equals(o);
	}
	
}
