/*
 * Wraps a caller's content panel in a vertically scrolling pane and places a collapsible help
 * strip below it. The constructor must call buildUi first, because every field is created there
 * and used right after. It then inserts the content into contentWrapper, adds the optional button,
 * and reads the show_bottom_help setting from Config to decide whether the help starts collapsed.
 * The toggle button flips that setting on each click and writes it back, so the collapsed state is
 * kept in Config rather than in a field. setText and setTextLater feed the same HTML string to
 * both the editor and the label.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import brivomex.Config;

/**
 *
 * Outer panel.
 */
public class JPMainPane extends JPanel {

	protected JButton toggleButton;
	protected JEditorPane helpEditor;
	protected JLabel helpIcon;
	protected JLabel helpText;
	/**
	 * Holds the optional button passed to the constructor; it is hidden when none is given.
	 */
	protected JPanel buttonPanel;
	protected JPanel helpBorderPanel;
	protected JPanel helpPane;
	protected JPanel helpTextPanel;
	protected JPanel contentPanel;
	/**
	 * Receives the caller's panel and sits in the first row of contentPanel, above helpPane.
	 */
	protected JPanel contentWrapper;
	protected JScrollPane scrollPane;

	/**
	 * Shows an empty panel as content, with no button.
	 */
	public JPMainPane() {
		this(new JPanel());
	}

	public JPMainPane(JPanel panel) {
		this(panel, null);
	}

	public JPMainPane(JPanel panel, JButton button) {
		buildUi();
		toggleButton.setBorder(null);
		// Deinstalls the caret so the read-only help editor stops reacting to clicks and focus
		// with a text caret.
		helpEditor.getCaret().deinstall(helpEditor);
		// Each arrow or wheel step scrolls 20 pixels rather than the scroll bar's default, so long
		// content does not crawl.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		// With no horizontal bar, content wider than the viewport is clipped rather than scrolled
		// sideways.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		contentWrapper.add(panel);

		// Any value other than the exact string "true", including null, starts the help collapsed.
		boolean isHelpVisible = "true".equals(
				new Config().getValue("show_bottom_help"));

		toggleButton.setIcon(new ImageIcon("./images/buttons/toggle.png"));
		setFocusCycleRoot(false);
		setFocusable(false);

		// Replaces the titled border set in buildUi with a rounded line in the same colour.
		helpBorderPanel.setBorder(new RoundLineBorder(new Color(248, 231, 188)));

		// On a collapsed start, both the editor and the label are taken out of helpTextPanel and
		// the bordered help box is hidden, so only the toggle button stays in view.
		if (!isHelpVisible) {
			toggleButton.setIcon(new ImageIcon("./images/buttons/toggle-expand.png"));
			helpTextPanel.remove(helpEditor);
			helpTextPanel.remove(helpText);
			helpIcon.setVisible(false);
			helpBorderPanel.setVisible(false);
		}

		helpEditor.setFocusable(false);

		// State is re-read from Config at click time instead of cached, so each click inverts
		// whatever is stored now. For example, a stored "true" removes the label, hides the box
		// and writes "false".
		toggleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ("true".equals(new Config().getValue("show_bottom_help"))) {
					toggleButton.setIcon(new ImageIcon("./images/buttons/toggle-expand.png"));
					helpTextPanel.remove(helpText);
					helpIcon.setVisible(false);
					helpBorderPanel.setVisible(false);
					new Config().setValue("show_bottom_help", "false");
				} else {
					toggleButton.setIcon(new ImageIcon("./images/buttons/toggle.png"));
					helpTextPanel.add(helpText);
					helpIcon.setVisible(true);
					helpBorderPanel.setVisible(true);
					new Config().setValue("show_bottom_help", "true");
				}

			}
		});

		// Without a button, the button panel is hidden so it takes no space.
		if (button != null) {
			buttonPanel.add(button);
		} else {
			buttonPanel.setVisible(false);
		}
	}

	/**
	 * Creates a {@code JPMainPane}, of which the contents is the component
	 * passed as argument.
	 *
	 */
	public JPMainPane(JPanel panel, JButton button, Dimension d) {
		// The size is set after the two-argument constructor has run buildUi, so d replaces the
		// 776x90 preferred size chosen there.
		this(panel, button);
		helpPane.setSize(d);
		helpPane.setPreferredSize(d);
	}

	/**
	 * Re-adds helpBorderPanel with the same cell, fill, anchor and weights that buildUi uses, so
	 * only the insets change. Removing and re-adding the panel is how the new constraints are
	 * applied.
	 */
	public void setHelpInsets(int top, int left, int bottom, int right) {
		helpPane.remove(helpBorderPanel);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = .1;
		gridBagConstraints.weighty = .01;
		gridBagConstraints.insets = new Insets(top, left, bottom, right);
		helpPane.add(helpBorderPanel, gridBagConstraints);

	}

	/**
	 * Both components receive the same string, so whichever one is on display shows the current
	 * help.
	 */
	public void setText(String text) {
		helpEditor.setText(text);
		helpText.setText(text);
	}

	/**
	 * Same as {@code setText}, but invokes it from an event dispatch thread
	 * through javax.swing.SwingUtilities.invokeLater.
	 *
	 * @param text HTML string.
	 */
	public void setTextLater(final String text) {
		// For calls from other threads: the final text is applied later on the event dispatch
		// thread, so this method returns before the help changes.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				helpEditor.setText(text);
				helpText.setText(text);
			}
		});
	}

	public Component getHelpPane() {
		return helpPane;
	}

	/**
	 * Retrieves the scroll pane used for scrolling the main panel and the help
	 * pane.
	 *
	 * @return  the {@code JScrollPane}
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Adds al next to the built-in toggle listener, and both are notified on each click.
	 */
	public void addToggleListener(ActionListener al) {
		toggleButton.addActionListener(al);
	}

	/**
	 * isShowing is false whenever helpText is detached or hidden, or this pane is not on screen,
	 * so this also reports collapsed before the pane is displayed.
	 */
	public boolean isHelpCollapsed() {
		return !helpText.isShowing();
	}

	/**
	 * Shows or hides the help pane.
	 *
	 * @param show the bool
	 */
	public void setHelpVisible(boolean show) {
		// Hides the whole help row, including the toggle, without touching the stored
		// show_bottom_help value.
		helpPane.setVisible(show);
	}

	private void buildUi() {

		buttonPanel = new JPanel();

		// Revalidates after each new text so the surrounding layouts recompute for the size of the
		// new HTML.
		helpEditor = new JEditorPane() {
		@Override
			public void setText(String t) {
				super.setText(t);
				revalidate();
			}
		};
		scrollPane = new JScrollPane() {

			public Dimension getPreferredScrollableViewportSize() {
				return null;
			}

			boolean getScrollableTracksViewportHeight() {
				return false;
			}

			boolean getScrollableTracksViewportWidth() {
				return false;
			}
		};
		contentPanel = new JPanel();
		contentWrapper = new JPanel();
		helpPane = new JPanel();
		toggleButton = new JButton();
		helpBorderPanel = new JPanel();
		helpIcon = new JLabel();
		helpTextPanel = new JPanel();
		helpText = new JLabel();

		helpEditor.setBackground(new Color(255, 255, 204));
		helpEditor.setBorder(BorderFactory.createLineBorder(new Color(153, 0, 153)));
		helpEditor.setContentType("text/html");
		helpEditor.setEditable(false);
		helpEditor.setAutoscrolls(false);
		helpEditor.setFocusable(false);

		// The scroll pane is the only child, laid out along one line.
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		scrollPane.setBorder(null);
		scrollPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				onScrollPropertyChange(evt);
			}
		});

		contentPanel.setLayout(new GridBagLayout());

		contentWrapper.setLayout(new BoxLayout(contentWrapper, BoxLayout.LINE_AXIS));

		// contentWrapper takes the first grid cell and fills it. helpPane goes into row 1 below
		// it, so the caller's panel always sits above the help.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		contentPanel.add(contentWrapper, gridBagConstraints);

		helpPane.setMinimumSize(new Dimension(702, 80));
		helpPane.setPreferredSize(new Dimension(776, 90));
		helpPane.setLayout(new GridBagLayout());


		toggleButton.setOpaque(false);

		// The toggle sits at the top left, spanning two columns and two rows, with 5 pixels
		// between it and the help box.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.05;
		gridBagConstraints.insets = new Insets(0, 0, 0, 5);
		helpPane.add(toggleButton, gridBagConstraints);

		helpBorderPanel.setBackground(new Color(255, 255, 204));
		helpBorderPanel.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(248, 231, 188)));
		helpBorderPanel.setLayout(new GridBagLayout());

		helpIcon.setBackground(new Color(255, 255, 255));
		helpIcon.setIcon(new ImageIcon("./images/icons/ico_intrebare.png"));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 15, 5, 5);
		helpBorderPanel.add(helpIcon, gridBagConstraints);

		helpTextPanel.setBackground(new Color(255, 255, 204));
		helpTextPanel.setLayout(new BoxLayout(helpTextPanel, BoxLayout.LINE_AXIS));

		// The 650x70 label fits inside helpPane's 776x90 preferred size.
		helpText.setPreferredSize(new Dimension(650, 70));
		helpTextPanel.add(helpText);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		helpBorderPanel.add(helpTextPanel, gridBagConstraints);

		// These are the constraints that setHelpInsets copies, apart from the insets.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = .1;
		gridBagConstraints.weighty = .01;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		helpPane.add(helpBorderPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.5;
		contentPanel.add(helpPane, gridBagConstraints);

		// contentPanel is the viewport view, so the content and the help scroll together.
		scrollPane.setViewportView(contentPanel);

		add(scrollPane);
	}

	private void onScrollPropertyChange(PropertyChangeEvent evt) {
	}

	/**
	 * Applies one dimension to the editor, the label and helpPane. The 702x80 minimum set in
	 * buildUi still applies to helpPane.
	 */
	public void setHelpSize(Dimension dimension) {
		helpEditor.setPreferredSize(dimension);
		helpText.setPreferredSize(dimension);
		helpPane.setPreferredSize(dimension);
	}

	public void stretchHelpPane() {
		// GridBagLayout.getConstraints returns a copy, so the change takes effect only through
		// setConstraints. The cast assumes contentPanel still uses the GridBagLayout set in
		// buildUi.
		GridBagConstraints gbc = ((GridBagLayout) contentPanel.getLayout()).getConstraints(helpPane);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout) contentPanel.getLayout()).setConstraints(helpPane, gbc);
	}
}
