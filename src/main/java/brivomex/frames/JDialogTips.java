/*
 * A tips/notice dialog whose body is an HTML pane filled either with a tip from Tip.rotateTip,
 * using the shared database connection, or with a caller-supplied message. Each constructor builds
 * the widget tree through initComponents before touching any field, then picks an info or tip look
 * through updateStyle. The tips checkbox writes the "tips" setting back to Common.config, and
 * clicked links in the pane are opened via SBDesktop.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tip;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

public class JDialogTips extends javax.swing.JDialog implements HyperlinkListener {

	/**
	 * Creates new form JDialogTips
	 */
	public JDialogTips(java.awt.Frame parent, boolean modal) {
		// The dialog is created modal here. The checkbox is then synced from the stored "tips"
		// setting so it reflects whether tips are currently enabled.
		super(parent, true);
		initComponents();
		setLocationRelativeTo(parent);
		// set the text of the tip
		tipPane.setText(Tip.rotateTip(Common.connection.getConnection()));
		// check the box only if the tips are enabled
		showTipsCheckBox.setSelected(Common.config.getValue("tips").equals("true"));

		// set focus on the close button
		closeButton.requestFocusInWindow();
		// use the info style of the dialog
		updateStyle(0);
		SBSwingUtils.configureDialog(this);
	}

	/**
	 * The id selects the look. Any value below 1 (for example 0 or -1) gives the info style and
	 * hides the tip-only controls, while 1 or more gives the green tip style and keeps the Another
	 * Tip button and the checkbox.
	 */
	public JDialogTips(Window parent, int id) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		initComponents();
		setLocationRelativeTo(parent);
		// apply the style matching the given id
		updateStyle(id);
		// set the text of the tip
		tipPane.setText(Tip.rotateTip(Common.connection.getConnection()));
		if (id < 1) {
			// use info window settings
			anotherTipButton.setVisible(false);
			showTipsCheckBox.setVisible(false);
			setTitle("Atentie");
		}
		SBSwingUtils.configureDialog(this);
	}

	/**
	 * Shows an arbitrary message, which is rendered as HTML because of the pane's content type.
	 * The info style is always used and both tip controls are hidden, so Close is the only action
	 * left.
	 */
	public JDialogTips(Window parent, String msg) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		initComponents();
		setLocationRelativeTo(parent);
		updateStyle(-1);
		// set the text of the tip
		tipPane.setText(msg);
		// use info window settings
		anotherTipButton.setVisible(false);
		showTipsCheckBox.setVisible(false);

		setTitle("Atentie");
		SBSwingUtils.configureDialog(this);

	}

	/**
	 * Only the sign of type matters: values below 1 swap in the info icons and a pale blue
	 * background, and anything else uses the tick icon and a pale green background. It can be
	 * called again after construction to restyle the open dialog.
	 */
	public void updateStyle(int type) {
		if (type < 1) {
			// info window
			iconLabel.setIcon(new ImageIcon("./images/dialogs/info_64.png"));
			trayIconLabel.setIcon(new ImageIcon(
				"./images/dialogs/systray_info_ico.png"));
			tipPanel.setBackground(new java.awt.Color(239, 246, 255));
		} else {
			// tip window
			iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_tick.png"));
			trayIconLabel.setIcon(new ImageIcon(
				"./images/dialogs/tips-green.png"));
			tipPanel.setBackground(new java.awt.Color(234, 249, 230));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Nesting is content pane, then outerPanel with a 15 px margin, then framePanel with a
		// rounded line border, then borderPanel, which holds tipPanel and, below it, buttonPanel.
		// Every field must be created here before any constructor uses it.
		outerPanel = new JPanel();
		framePanel = new JPanel();
		borderPanel = new JPanel();
		buttonPanel = new JPanel();
		showTipsCheckBox = new JCheckBox();
		anotherTipButton = new JButton();
		closeButton = new JButton();
		tipPanel = new JPanel();
		iconLabel = new JLabel();
		tipPane = new JEditorPane();
		trayIconLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Tips");
		getContentPane().setLayout(new GridBagLayout());

		outerPanel.setBackground(new Color(229, 235, 242));
		outerPanel.setLayout(new GridBagLayout());

		framePanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		framePanel.setForeground(new Color(195, 210, 219));
		framePanel.setLayout(new GridBagLayout());

		borderPanel.setBorder(BorderFactory
			.createLineBorder(new Color(203, 209, 213)));
		borderPanel.setLayout(new GridBagLayout());

		buttonPanel.setBackground(new Color(246, 246, 246));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
			new Color(203, 209, 213)));
		buttonPanel.setLayout(new GridBagLayout());

		// Selected by default, but the first constructor overwrites this from the config, and the
		// other two hide the box entirely.
		showTipsCheckBox.setSelected(true);
		showTipsCheckBox.setText("Show tips when program starts");
		showTipsCheckBox.setName("cbShowTips"); // NOI18N
		showTipsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		showTipsCheckBox.setOpaque(false);
		showTipsCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onCheckStateChanged(evt);
			}
		});

		// The setting is saved from the action event rather than the item event. A programmatic
		// setSelected, such as the one in the first constructor, fires only an item event, so it
		// does not write the value back to the config.
		showTipsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onShowTipsAction(evt);
			}
		});

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(showTipsCheckBox, gridBagConstraints);

		anotherTipButton.setText("Another Tip");
		anotherTipButton.setIcon(new ImageIcon(
			"./images/buttons/nav_ico_new.png"));
		anotherTipButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showNextTip(evt);
			}
		});

		// weightx lets this column absorb spare width, which pushes the checkbox to the left edge
		// and the Another Tip button against Close on the right.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(anotherTipButton, gridBagConstraints);

		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeDialog(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(closeButton, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		borderPanel.add(buttonPanel, gridBagConstraints);

		tipPanel.setPreferredSize(new Dimension(580, 175));
		tipPanel.setLayout(new GridBagLayout());

		iconLabel.setBackground(new Color(255, 255, 255));
		iconLabel.setPreferredSize(new Dimension(90, 90));
		iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_info.png"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		tipPanel.add(iconLabel, gridBagConstraints);

		tipPane.setEditable(false);
		tipPane.setName("tpTip"); // NOI18N
		// HTML content is what makes links in tips produce hyperlink events, which are routed to
		// hyperlinkUpdate on this dialog.
		tipPane.setContentType("text/html");
		tipPane.setFont(new Font("Arial", 0, 11)); // NOI18N
		tipPane.setOpaque(false);
		tipPane.addHyperlinkListener(this);
		tipPane.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				onKeyPressed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 0, 15, 0);
		tipPanel.add(tipPane, gridBagConstraints);

		// This uses the same cell as tipPane, with SOUTHEAST anchoring, so the small tray icon
		// sits in the pane's bottom-right corner.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(0, 0, 1, 1);
		tipPanel.add(trayIconLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;

		borderPanel.add(tipPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		framePanel.add(borderPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(15, 15, 15, 15);
		outerPanel.add(framePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(outerPanel, gridBagConstraints);

		pack();
	}

	private void closeDialog(ActionEvent evt) {
		dispose();
	}

	private void onCheckStateChanged(ItemEvent evt) {

	}

	/**
	 * Each press asks Tip.rotateTip for the next tip over the shared connection and replaces the
	 * whole pane content.
	 */
	private void showNextTip(ActionEvent evt) {
		tipPane.setText(Tip.rotateTip(Common.connection.getConnection()));
	}

	/**
	 * Runs only after a user click. Unticking saves "false" and shows a reminder of where tips can
	 * be re-enabled, while ticking saves "true" with no message.
	 */
	private void onShowTipsAction(ActionEvent evt) {
		if (!showTipsCheckBox.isSelected()) {
			Messages.showSuccessMessage(this,
				"You can enable the tips from the flags area!", "Information");
			Common.config.setValue("tips", "false");
		} else {
			Common.config.setValue("tips", "true");

		}

	}

	private void onKeyPressed(KeyEvent evt) {

	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// The dialog is built on the event dispatch thread, as Swing requires. It has no parent,
		// so it centres on the screen.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new JDialogTips(null, true).setVisible(true);
			}
		});
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		URI uri = null;
		// Hover events (ENTERED and EXITED) are ignored, so only an actual click opens a link.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				// The raw href text from the description is parsed, so a relative or malformed
				// href ends in URISyntaxException.
				uri = new URI(event.getDescription());
				SBDesktop.openUri(uri);

			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
				Messages.showErrorMessage(this, "The link could not be opened: " + ex.getMessage(), "Error");
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
			}

		}

	}
	// Variables declaration
	private JButton anotherTipButton;
	private JButton closeButton;
	private JCheckBox showTipsCheckBox;
	private JEditorPane tipPane;
	private JLabel trayIconLabel;
	private JLabel iconLabel;
	private JPanel buttonPanel;
	private JPanel tipPanel;
	private JPanel outerPanel;
	private JPanel borderPanel;
	private JPanel framePanel;
	// End of variables declaration
}
