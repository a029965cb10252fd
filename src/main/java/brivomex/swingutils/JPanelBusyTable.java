/*
 * Fills a white panel with a centred 100x100 animated busy icon, for display while a table
 * reloads.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Used to indicate that a table is updating.
 */
public class JPanelBusyTable extends JPanel {

	private JLabel busyLabel;

	public JPanelBusyTable() {
		buildUi();
	}

	private void buildUi() {
		busyLabel = new JLabel();

		setBackground(new Color(255, 255, 255));
		setLayout(new GridBagLayout());

		busyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		busyLabel.setMaximumSize(new Dimension(100, 100));
		busyLabel.setPreferredSize(new Dimension(100, 100));
		busyLabel.setIcon(new ImageIcon("./images/icons/busy.gif"));

		// Default GridBagConstraints with no weights keep the single label centred in whatever
		// space the panel gets.
		add(busyLabel,  new GridBagConstraints());
	}
}
