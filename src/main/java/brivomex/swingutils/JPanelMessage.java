/*
 * Shows a one-line notice inside a bordered green box, with an icon on the left and a close icon
 * on the right. setMessage shows text with the OK icon. setMessageOverFlow hides the panel for an
 * empty message and otherwise shows the text with a warning icon. Hovering the close icon
 * highlights it, and clicking it hides the whole panel. setBackgroundColor recolours the inner box
 * rather than this panel.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 *
 * Suitable for reporting success.
 */
public class JPanelMessage extends JPanel {

	private JLabel messageLabel;
	private JLabel iconLabel;
		private JLabel closeLabel;
		private JLabel iconSpacer;
		private JPanel messageBox;

	public JPanelMessage() {
		buildUi();
	}

	/**
	 * Sets the text and the OK icon, but does not change visibility or the spacer.
	 */
	public void setMessage(String message) {
		messageLabel.setText(message);
		iconLabel.setIcon(new ImageIcon("./images/icons/Ok_32.png"));
	}

	/**
	 * Colours the inner box, which covers most of this panel apart from the 5-pixel margin.
	 */
	public void setBackgroundColor(Color color) {
		messageBox.setBackground(color);
	}

	/**
	 * message must be non-null, because isEmpty is called on it. An empty string hides the panel
	 * and restores the OK icon and the spacer, but leaves the previous text in the label. Neither
	 * branch calls setVisible(true), so a hidden panel stays hidden until the caller shows it.
	 */
	public void setMessageOverFlow(String message) {
			if(message.isEmpty()) {
				setVisible(false);
			    iconLabel.setIcon(new ImageIcon("./images/icons/Ok_32.png"));
			    iconSpacer.setVisible(true);
			} else {
				messageLabel.setText(message);
				iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_exclamare.png"));
			    iconSpacer.setVisible(false);
			}
	}

	private void buildUi() {

		messageBox = new JPanel();
        messageLabel = new JLabel();
        iconLabel = new JLabel();
        iconSpacer = new JLabel();
        closeLabel = new JLabel();

        setLayout(new GridBagLayout());

        messageBox.setBackground(new Color(232, 255, 202));
        messageBox.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(179, 220, 124)));
        messageBox.setForeground(new Color(102, 102, 102));
        messageBox.setLayout(new GridBagLayout());

        messageLabel.setBackground(new Color(239, 246, 255));
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The message, the icon and the spacer all sit in cell (0,0) and overlap. The 120-pixel
        // left inset keeps the text clear of the icon, which is drawn 30 pixels in.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(1, 120, 1, 1);
        messageBox.add(messageLabel, gridBagConstraints);

        iconLabel.setBackground(new Color(255, 255, 204));
        iconLabel.setPreferredSize(new Dimension(144, 125));
        iconLabel.setIcon(new ImageIcon("./images/icons/Ok_32.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 30, 0, 1);
        messageBox.add(iconLabel, gridBagConstraints);

        iconSpacer.setBackground(new Color(255, 255, 204));
        iconSpacer.setPreferredSize(new Dimension(144, 125));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        messageBox.add(iconSpacer, gridBagConstraints);

        closeLabel.setBackground(new Color(239, 246, 255));
        closeLabel.setForeground(new Color(162, 162, 162));
        closeLabel.setToolTipText("Inchide notificare");
        closeLabel.setPreferredSize(new Dimension(16, 16));
        closeLabel.setIcon(new ImageIcon("./images/icons/cross-small-bw.png"));
        // Clicking the close icon hides the notice; entering and leaving it switch the hover look.
        closeLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				closeNotice(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				hoverStart(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				hoverEnd(evt);
			}
		});
        // The close icon takes its own column at the top right of the box.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        messageBox.add(closeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(messageBox, gridBagConstraints);

	}

	/**
	 * The cursor is set on the whole panel so it shows a hand while over the close icon, and the
	 * icon is swapped for the highlighted cross.
	 */
	private void hoverStart(MouseEvent evt) {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		closeLabel.setIcon(new ImageIcon("./images/icons/cross-small-r.png"));
		closeLabel.setForeground(new Color(0, 0, 0));
	}

	/**
	 * Restores the grey cross and text colour. setCursor(null) makes the panel use its parent's
	 * cursor again, and the repaints show the icon swap at once.
	 */
	private void hoverEnd(MouseEvent evt) {
		closeLabel.setOpaque(false);
		closeLabel.setForeground(new Color(162, 162, 162));
		closeLabel.setIcon(new ImageIcon("./images/icons/cross-small-bw.png"));
		setCursor(null);
		closeLabel.repaint();
		repaint();
	}

	/**
	 * Hides this whole panel, not just the box. Calling setVisible(true) on it shows the notice
	 * again.
	 */
	private void closeNotice(MouseEvent evt) {
		setVisible(false);
	}
}
