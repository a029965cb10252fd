/*
 * Wraps one SBAutoSuggesterJTextArea in a panel bordered like a text field. Most calls are
 * forwarded to it: data builder, listeners, popup sizes, text, document, focus, enabled state and
 * name. Each constructor creates the text area with the matching flags before calling setupLayout,
 * which adds and styles that area. The panel itself is made non-focusable, and focus requests and
 * focus listeners go to the inner area.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

public class SBACPanelTextArea extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * The delegating methods dereference this without a null check, so it must be set before they
     * are used.
     */
    private SBAutoSuggesterJTextArea sbTextArea;

    /**
     * Default constructor.
     *
     */
    public SBACPanelTextArea() {
        super();
        // The text area must be set before setupLayout, which adds it to the panel and copies its
        // background.
        this.setSbTextArea(new SBAutoSuggesterJTextArea());
        this.setupLayout();
    }

    public SBACPanelTextArea(boolean showDeleteButton) {
        super();
        this.setSbTextArea(new SBAutoSuggesterJTextArea(showDeleteButton));
        this.setupLayout();
    }

    public SBACPanelTextArea(AutosuggesterDataBuilder dataBuilder) {
        super();
        this.setSbTextArea(new SBAutoSuggesterJTextArea(dataBuilder));
        this.setupLayout();
    }

    public SBACPanelTextArea(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton) {
        super();
        this.setSbTextArea(new SBAutoSuggesterJTextArea(dataBuilder, showDeleteButton));
        this.setupLayout();
    }

    public SBACPanelTextArea(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
        super();
        this.setSbTextArea(new SBAutoSuggesterJTextArea(dataBuilder, showDeleteButton, addNew));
        this.setupLayout();
    }

    public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
        this.getSbTextArea().setDataBuilder(dataBuilder);
    }

    public void setAddNew(boolean enabled) {
        this.getSbTextArea().setAddNew(enabled);
    }

    public void setAddNewActionListener(AddNewActionListener listener) {
        this.getSbTextArea().setAddNewActionListener(listener);
    }

    /**
     * Only registers the listener and does not call setAddNew, so the add row's visibility stays
     * as configured.
     */
    public void enableAddNew(AddNewActionListener listener) {
        this.getSbTextArea().setAddNewActionListener(listener);
    }

    public DeleteActionListener getDeleteActionListener() {
        return this.getSbTextArea().getDeleteActionListener();
    }

    public void setDeleteActionListener(DeleteActionListener listener) {
        this.getSbTextArea().setDeleteActionListener(listener);
    }

    /**
     * Only registers the listener, the same as setDeleteActionListener.
     */
    public void enableDelete(DeleteActionListener listener) {
        this.getSbTextArea().setDeleteActionListener(listener);
    }

    public AddNewActionListener getAddNewActionListener() {
        return this.getSbTextArea().getAddNewActionListener();
    }

    public SBAutoSuggesterJTextArea getSbTextArea() {
        return sbTextArea;
    }

    public void setSbTextArea(SBAutoSuggesterJTextArea sbTextArea) {
        this.sbTextArea = sbTextArea;
    }

    public int getIdOfSelectedItem() {
        return this.sbTextArea.getIdOfSelectedItem();
    }

    public boolean isDeleteButtonPressed() {
        return this.sbTextArea.isDeleteButtonPressed();
    }

    public Dimension getMinimumPopupSize() {
        return sbTextArea.getMinimumPopupSize();
    }

    public void setMinimumPopupSize(Dimension minimumPopupSize) {
        sbTextArea.setMinimumPopupSize(minimumPopupSize);
    }

    public Dimension getMaximumPopupSize() {
        return sbTextArea.getMaximumPopupSize();
    }

    public void setMaximumPopupSize(Dimension maximumPopupSize) {
        sbTextArea.setMaximumPopupSize(maximumPopupSize);
    }

    /**
     * Listeners are attached to the inner text area, which is the component that takes focus
     * because setupLayout makes the panel non-focusable.
     */
    @Override
    public void addFocusListener(FocusListener l) {
        sbTextArea.addFocusListener(l);
    }

    public void setText(String text) {
        this.sbTextArea.setText(text);
        // Moves the caret to the start so that long text shows its beginning.
        this.sbTextArea.setCaretPosition(0);
    }

    public String getText() {
        return this.sbTextArea.getText();
    }

    /**
     * Gives the panel a preferred size of 200 by 100 and lays the text area out horizontally with
     * BoxLayout. The text field look comes from the panel's border while the area's own border is
     * removed, so only one border shows.
     */
    public void setupLayout() {
        this.setPreferredSize(new Dimension(200, 100));
        sbTextArea.setBorder(null);
        this.add(this.getSbTextArea());
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Uses the look and feel's TextField.border, or a fresh JTextField's border if none is
        // defined.
        this.setBorder((UIManager.getBorder("TextField.border") != null) ? UIManager.getBorder("TextField.border") : new JTextField().getBorder());
        sbTextArea.setBorder(null);
        // Copies the area's background so the border padding matches the text area.
        this.setBackground(sbTextArea.getBackground());
        // The panel stays out of focus traversal, so tabbing lands on the text area.
        this.setFocusable(false);
        this.revalidate();
    }

    public Document getDocument() {
        return sbTextArea.getDocument();
    }

    public void setDocument(Document document) {
        sbTextArea.setDocument(document);
    }

    /**
     * Places an optional button as a square at the trailing edge (right for left-to-right,
     * otherwise left). The text area takes the remaining width at full inner height.
     */
    private class SBACComboBoxLayoutManager implements LayoutManager {

        JPanel container;
        JTextArea textArea;
        JButton button;

        public SBACComboBoxLayoutManager(SBACPanelTextArea container, JTextArea ta, JButton ab) {
            this.container = container;
            textArea = ta;
            button = ab;
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            // Reports the panel's own preferred size regardless of the children.
            return SBACPanelTextArea.this.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(10, 10);
        }

        public void layoutContainer(Container parent) {
            int width = SBACPanelTextArea.this.getWidth();
            int height = SBACPanelTextArea.this.getHeight();

            Insets insets = SBACPanelTextArea.this.getInsets();
            // The button side equals the inner height. For example, height 30 with insets of 2
            // gives 26, and with width 200 and right inset 2 the button lands at x = 172.
            int buttonSize = height - (insets.top + insets.bottom);
            if (button != null) {
                if (container.getComponentOrientation().isLeftToRight()) {
                    button.setBounds(width - (insets.right + buttonSize), insets.top, buttonSize, buttonSize);
                } else {
                    button.setBounds(insets.left, insets.top, buttonSize, buttonSize);
                }
            }
            if (textArea != null) {
                Rectangle cvb = computeTextAreaBounds();
                textArea.setBounds(cvb);
            }
        }

        /**
         * Reads the button's current width, so it relies on layoutContainer having set the button
         * bounds first. With width 200, all insets 2 and a 26-pixel button, the area is 170 by 26
         * at x = 2, or at x = 28 right to left.
         */
        protected Rectangle computeTextAreaBounds() {
            int width = container.getWidth();
            int height = container.getHeight();

            Insets insets = SBACPanelTextArea.this.getInsets();
            int buttonSize = height - (insets.top + insets.bottom);
            if (button != null) {
                buttonSize = button.getWidth();
            }

            if (container.getComponentOrientation().isLeftToRight()) {
                return new Rectangle(insets.left, insets.top,
                        width - (insets.left + insets.right + buttonSize),
                        height - (insets.top + insets.bottom));
            }
            return new Rectangle(insets.left + buttonSize, insets.top,
                    width - (insets.left + insets.right + buttonSize),
                    height - (insets.top + insets.bottom));

        }
    }

    /**
     * Only the inner area is enabled or disabled; the panel's own enabled state is left unchanged.
     */
    public void setEnabled(boolean e) {
        this.sbTextArea.setEnabled(e);
    }

    public void requestFocus() {
        this.sbTextArea.requestFocusInWindow();
    }

    public boolean requestFocusInWindow() {
        return this.sbTextArea.requestFocusInWindow();
    }

    public void setAlertIfNoMatch(boolean alert) {
        sbTextArea.setAlertIfNoMatch(alert);
    }

    /**
     * Names the inner area with a prefix. For example, "customer" becomes "sbTf_customer".
     */
    public void setName(String name) {
        super.setName(name);
        if (sbTextArea != null) { //it is null until the text area has been set
            sbTextArea.setName("sbTf_" + this.getName());
        }
    }

    /**
     * Sets the same preferred size with a GridBagLayout but adds no children.
     */
    private void setupGridLayout() {
        this.setPreferredSize(new Dimension(200, 100));
        this.setLayout(new GridBagLayout());
    }
}
