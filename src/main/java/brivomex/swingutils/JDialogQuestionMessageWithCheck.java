/*
 * Asks a modal yes/no question with a "Don't ask me again" box and records the answer for
 * getChoice. Both buttons go through close, which stores the answer, then writes "false" under
 * configKey in Common.config if the box is ticked, then disposes the dialog. Since the dialog is
 * modal, setVisible(true) returns only after that, and the caller reads getChoice then.
 */
package brivomex.swingutils;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import brivomex.Common;

/**
 * Modal Yes/No question with a "Don't ask me again" box; when the box is ticked the setting configKey becomes "false".
 */
public class JDialogQuestionMessageWithCheck extends JDialog {

	/**
	 * Stays false when the window is closed without a button, so that counts as No and leaves the
	 * setting unchanged.
	 */
	private boolean choice = false;
	private String configKey;

	public JDialogQuestionMessageWithCheck(Dialog owner, String question, String configKey) {
		super(owner, true);
		this.configKey = configKey;
		initComponents();
		// The text is set before pack, so the dialog is sized to fit the question.
		questionLabel.setText(question);
		pack();
		setLocationRelativeTo(owner);
	}

	private void initComponents() {
		GridBagConstraints gridBagConstraints;

		iconLabel = new JLabel();
		questionLabel = new JLabel();
		dontAskCheckBox = new JCheckBox();
		buttonsPanel = new JPanel();
		yesButton = new JButton();
		noButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Question");
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		iconLabel.setIcon(new ImageIcon("./images/icons/ico_intrebare.png"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The icon spans the question and checkbox rows, anchored at the top.
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(10, 10, 10, 5);
		getContentPane().add(iconLabel, gridBagConstraints);

		questionLabel.setName("questionLabel");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 5, 5, 10);
		getContentPane().add(questionLabel, gridBagConstraints);

		dontAskCheckBox.setText("Don't ask me again");
		dontAskCheckBox.setName("cbDontAsk");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		getContentPane().add(dontAskCheckBox, gridBagConstraints);

		yesButton.setText("Yes");
		yesButton.setName("bYes");
		yesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		});
		buttonsPanel.add(yesButton);

		noButton.setText("No");
		noButton.setName("bNo");
		noButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
		buttonsPanel.add(noButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		// The button row spans both columns below the icon and the text.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(5, 10, 10, 10);
		getContentPane().add(buttonsPanel, gridBagConstraints);

		// Pressing Enter answers Yes.
		getRootPane().setDefaultButton(yesButton);
	}

	private void close(boolean yes) {
		choice = yes;
		// The setting is written whichever answer was given, so ticking the box and pressing No
		// also stores "false".
		if (dontAskCheckBox.isSelected()) {
			Common.config.setValue(configKey, "false");
		}
		dispose();
	}

	/** True when the user answered Yes. */
	public boolean getChoice() {
		return choice;
	}

	// Variables declaration
	private JLabel iconLabel;
	private JLabel questionLabel;
	private JCheckBox dontAskCheckBox;
	private JPanel buttonsPanel;
	private JButton yesButton;
	private JButton noButton;
	// End of variables declaration
}
