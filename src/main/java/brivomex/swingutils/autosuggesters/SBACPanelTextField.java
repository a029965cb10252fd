/*
 * Wraps an autosuggesting text field in a panel that looks like an editable combo box, with an
 * arrow button and a busy indicator. Each constructor prepares the busy label, creates the inner
 * field and then calls init, which builds the layout, border and listeners. Most public methods
 * pass straight through to the inner field, so the panel acts as a single control. The private
 * layout manager places the square arrow button at one edge, the busy label next to it while it is
 * visible, and the field in the remaining width.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.Document;

public class SBACPanelTextField extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Receives every delegated call; it is created before init runs, and init dereferences it.
	 */
	private SBAutoSuggesterJTextField sbTextField;
	private JButton arrowButton;
	/**
	 * The icon is loaded from a path relative to the working directory; its 20-pixel width set in
	 * the constructors is what the layout reserves while loading.
	 */
	private JLabel busyLabel = new JLabel(new ImageIcon("./images/icons/busy2.gif"));

	/**
	 * Each constructor repeats the same busy-label setup before creating the field, since init
	 * adds that label and the layout reads its width.
	 */
	public SBACPanelTextField() {
		busyLabel.setSize(new Dimension(20, 16));
		busyLabel.setBorder(null);
		busyLabel.setBackground(Color.red);
		busyLabel.setVisible(false);
		busyLabel.setFocusable(false);
		setSbTextField(new SBAutoSuggesterJTextField());
        init();
	}
	
	public SBACPanelTextField(boolean showDeleteButton) {
		busyLabel.setSize(new Dimension(20, 16));
		busyLabel.setBorder(null);
		busyLabel.setBackground(Color.red);
		busyLabel.setVisible(false);
		busyLabel.setFocusable(false);
		setSbTextField(new SBAutoSuggesterJTextField(showDeleteButton));
        init();
	}
	
	public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder) {
		busyLabel.setSize(new Dimension(20, 16));
		busyLabel.setBorder(null);
		busyLabel.setBackground(Color.red);
		busyLabel.setVisible(false);
		busyLabel.setFocusable(false);
		setSbTextField(new SBAutoSuggesterJTextField(dataBuilder));
        init();
	}
	
	public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder,
			boolean showDeleteButton) {
		busyLabel.setSize(new Dimension(20, 16));
		busyLabel.setBorder(null);
		busyLabel.setBackground(Color.red);
		busyLabel.setVisible(false);
		busyLabel.setFocusable(false);
		setSbTextField(new SBAutoSuggesterJTextField(dataBuilder, showDeleteButton));
        init();
	}

	public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder,
			boolean showDeleteButton, boolean addNew) {
		busyLabel.setSize(new Dimension(20, 16));
		busyLabel.setBorder(null);
		busyLabel.setBackground(Color.red);
		busyLabel.setVisible(false);
		busyLabel.setFocusable(false);
		setSbTextField(new SBAutoSuggesterJTextField(dataBuilder, showDeleteButton, addNew));
        init();
	}

	public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
		getSbTextField().setDataBuilder(dataBuilder);
	}
	
	public void setAddNew(boolean enabled) {
		getSbTextField().setAddNew(enabled);
	}
	
	public void setAddNewActionListener(AddNewActionListener listener) {
		getSbTextField().setAddNewActionListener(listener);
	}
	
	public void clearAddNew(AddNewActionListener listener) {
		getSbTextField().clearAddNewActionListener();
	}
	
	public DeleteActionListener getDeleteActionListener() {
		return getSbTextField().getDeleteActionListener();
	}
	
	public void setDeleteActionListener(
			DeleteActionListener listener) {
		getSbTextField().setDeleteActionListener(listener);
	}
	
	public void clearDelete(DeleteActionListener listener) {
		getSbTextField().clearDeleteActionListener();
	}
	
	public AddNewActionListener getAddNewActionListener() {
		return getSbTextField().getAddNewActionListener();
	}
	
	public void selectItem(AutosuggesterItem item, String search) {
		getSbTextField().selectItem(item, search);
	}
	
    public SBAutoSuggesterJTextField getSbTextField() {
		return sbTextField;
	}

	public void setSbTextField(SBAutoSuggesterJTextField sbTextField) {
		this.sbTextField = sbTextField;
	}

	public int getIdOfSelectedItem() {
		return sbTextField.getIdOfSelectedItem();
	}

	public boolean isDeleteButtonPressed() {
		return sbTextField.isDeleteButtonPressed();
	}


	public Dimension getMinimumPopupSize() {
		return sbTextField.getMinimumPopupSize();
	}

	public void setMinimumPopupSize(Dimension minimumPopupSize) {
		sbTextField.setMinimumPopupSize( minimumPopupSize);
	}

	public Dimension getMaximumPopupSize() {
		return sbTextField.getMaximumPopupSize();
	}

	public void setMaximumPopupSize(Dimension maximumPopupSize) {
		sbTextField.setMaximumPopupSize(maximumPopupSize);
	}
	
	/**
	 * The panel is made non-focusable in init, so focus listeners are attached to the inner field,
	 * which is what actually gains and loses focus.
	 */
	@Override
	public void addFocusListener(FocusListener l) {
		sbTextField.addFocusListener(l);
	}

	public void setText(String text) {
		sbTextField.setText(text);
		// Moving the caret to 0 makes a text longer than the field scroll to show its start rather
		// than its end.
		sbTextField.setCaretPosition(0);
	}
	
	public String getText() {
		return sbTextField.getText();
	}

	/**
	 * Runs once from every constructor, after the inner field exists; calling it again would add
	 * another action listener and add the children again.
	 */
	public void init() {

        setPreferredSize(new Dimension(120, 20));
        arrowButton = getArrowButton();
        arrowButton.setFocusable(false);
        sbTextField.setBorder(null);
        
		arrowButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sbTextField.requestFocus();
				// An empty search string is passed, so clicking the arrow asks the field for
				// suggestions without filtering, much like opening a combo box list.
				sbTextField.showSuggestionsFor("");
			}
		});
		add(getSbTextField());
		
		// The arrow button and busy label are added only when the field reports at least one item;
		// otherwise the field is laid out alone in a horizontal box.
		if (sbTextField.getItemCount() > 0L) {
			setLayout(new SBACComboBoxLayoutManager(this, getSbTextField(), arrowButton));
			add(arrowButton);
			add(busyLabel);
		} else {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}
		
		// Reuses the look and feel's text field border, or one taken from a fresh JTextField, so
		// the panel is framed like a text field while the inner field is drawn without a border.
		setBorder(UIManager.getBorder("TextField.border") != null?UIManager.getBorder("TextField.border"): new JTextField().getBorder());
		sbTextField.setBorder(null);
		setBackground(sbTextField.getBackground());
		
		// The field calls beforeLoad and afterLoad around loading, and those calls show and hide
		// the busy label.
		sbTextField.setLoadingListener(new SBAutoSuggesterJTextField.SBLoadingListener() {
			
			@Override
			public void beforeLoad() {
				busyLabel.setVisible(true);
				
			}
			@Override
			public void afterLoad() {
				busyLabel.setVisible(false);
			}
		});
		// Keeping the panel itself out of the focus cycle sends keyboard focus straight to the
		// inner field.
		setFocusable(false);

		revalidate();
	}
	
	public Document getDocument() {
		return sbTextField.getDocument();
	}
	
	public void setDocument(Document document) {
		sbTextField.setDocument(document);
	}
	
	// Borrows the arrow button of the current look and feel's combo box UI; falls back to a basic arrow.
	public static JButton getArrowButton() { 
		// The look-and-feel button is tried only on systems whose os.name contains neither "mac"
		// nor "linux"; elsewhere, and on any exception, a basic south-pointing arrow is returned.
		if (System.getProperty("os.name").toLowerCase().indexOf("mac") < 0
				&& System.getProperty("os.name").toLowerCase().indexOf("linux") < 0) {
			try {
				String cbuiName = (String) UIManager.get("ComboBoxUI");            
				Class<?> cBUIClass =  Class.forName(cbuiName);
				Class[] paramTypes = new Class[0];
				// getDeclaredMethod finds only a method declared on that exact class, so a UI
				// class that inherits createArrowButton throws here and falls through to the basic
				// arrow.
				Method createArrowButton = cBUIClass.getDeclaredMethod("createArrowButton", paramTypes);
				// The comboBox field is looked up on the superclass, and the UI instance receives
				// a new JComboBox before the call, so it has a combo box while createArrowButton
				// runs.
				Field field = cBUIClass.getSuperclass().getDeclaredField("comboBox"); 
				Object cbui = cBUIClass.newInstance();

				field.setAccessible(true);
				field.set(cbui, new JComboBox());

				Object[] parameters = new Object[0];
				createArrowButton.setAccessible(true);
				return (JButton) createArrowButton.invoke(cbui, parameters);
			} catch(Exception ex) {
				System.out.println("no arrow button: "+ex.getMessage());
			}
		}
		return  new BasicArrowButton(BasicArrowButton.SOUTH); 
	}

	/**
	 * Places children from its own stored references rather than from registrations, which is why
	 * the add and remove callbacks do nothing.
	 */
	private class SBACComboBoxLayoutManager implements LayoutManager {
		JPanel container;
		JTextField textField;
		JButton arrowButton;
		public SBACComboBoxLayoutManager(SBACPanelTextField container, JTextField tf, JButton ab) {
			this.container = container;
			this.textField = tf; 
			this.arrowButton = ab;
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Returns the panel's own preferred size, which init sets to 120 by 20.
			return SBACPanelTextField.this.getPreferredSize();
		}

		@Override
		public Dimension minimumLayoutSize( Container parent ) {
			return new Dimension(10,10);

		}


		@Override
		public void layoutContainer( Container parent ) {
			int width = SBACPanelTextField.this.getWidth();
			int height = SBACPanelTextField.this.getHeight();
			Insets insets = SBACPanelTextField.this.getInsets();
			// The button is square, as tall as the area inside the insets; for example a height of
			// 20 with top and bottom insets of 2 gives a 16-pixel button.
			int buttonSize = height - (insets.top + insets.bottom);
			if(arrowButton != null) {
				if( container.getComponentOrientation().isLeftToRight() ) {
					// With a width of 120 and a right inset of 2, the 16-pixel button starts at x
					// = 120 - (2 + 16) = 102.
					arrowButton.setBounds(width - (insets.right + buttonSize), insets.top, buttonSize, buttonSize);
				} else{
					arrowButton.setBounds(insets.left, insets.top, buttonSize, buttonSize);
				}
			}
			if( textField != null ) {
				// Computed after the button has its bounds, because getTextBounds reads the
				// button's current width.
				Rectangle cvb = getTextBounds();
				textField.setBounds(cvb);
			}
			
			if (SBACPanelTextField.this.busyLabel.isVisible()) {
				// Continuing the example with left and right insets of 2, the busy label starts at
				// x = 120 - (2 + 2 + 16 + 20) = 80 and is 20 wide and 16 high.
				Rectangle r = new Rectangle(width - (insets.left + insets.right + buttonSize + SBACPanelTextField.this.busyLabel.getWidth()),
						insets.top, SBACPanelTextField.this.busyLabel.getWidth(), height - (insets.top + insets.bottom));

				SBACPanelTextField.this.busyLabel.setBounds(r);
			}
		}

		/**
		 * Gives the field everything inside the insets except the button width and, while it is
		 * visible, the busy label width; with the example numbers that is 100 pixels wide, or 80
		 * while loading.
		 */
		protected Rectangle getTextBounds() {
			int width = container.getWidth();
			int height = container.getHeight();
			Insets insets = SBACPanelTextField.this.getInsets();
			int buttonSize = height - (insets.top + insets.bottom);
			if(arrowButton != null) {
				buttonSize = arrowButton.getWidth();
			}
			if( container.getComponentOrientation().isLeftToRight() ) {
				return new Rectangle(insets.left, insets.top, 
						width - (insets.left + insets.right + buttonSize + (SBACPanelTextField.this.busyLabel.isVisible() ? SBACPanelTextField.this.busyLabel.getWidth(): 0) ), 
						height - (insets.top + insets.bottom) );
			}
			// In right-to-left orientation the field starts after the button, which then sits at
			// the left edge.
			return new Rectangle(insets.left + buttonSize, insets.top,
					width - (insets.left + insets.right + buttonSize + (SBACPanelTextField.this.busyLabel.isVisible() ? SBACPanelTextField.this.busyLabel.getWidth(): 0) ), 
					height - (insets.top + insets.bottom));
		}
	}

	@Override
	public void setEnabled(boolean e) {
		// Enables or disables the field and the arrow together; arrowButton is set in init, so
		// this relies on init having run.
		sbTextField.setEnabled(e);;
		arrowButton.setEnabled(e);
	}
	
	@Override
	public void requestFocus() {
		sbTextField.requestFocusInWindow();
	}
	
	@Override
	public boolean requestFocusInWindow() {
		return sbTextField.requestFocusInWindow();
	}

	public JButton getButton() {
		return arrowButton;
	}
	
	public void setAlertIfNoMatch(boolean alert) {
		sbTextField.setAlertIfNoMatch(alert);
	}
	

	@Override
	public void setName(String name) {
		super.setName(name);
		// The null checks cover calls made before the children exist; afterwards each child is
		// named after the panel with the prefixes sbTf_ and button_.
		if (sbTextField != null)
			sbTextField.setName("sbTf_"+getName());
		if (arrowButton != null)
			arrowButton.setName("button_"+getName());
	}
	
	private void useGridBagLayout() {
        setPreferredSize(new Dimension(120, 20));
        setLayout(new GridBagLayout());
	}
}
