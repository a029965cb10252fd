/*
 * Placeholder that shows a large icon and a line of text within a 300x300 preferred area, laid out
 * by JPanel's default flow layout. It starts hidden, so callers set the label and icon and then
 * make it visible when a list is empty.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Placeholder panel shown when there are no elements to be displayed.
 */
public class JPanelNoResults extends JPanel {

    private JLabel iconLabel;
    private JLabel textLabel;

	public JPanelNoResults() {
		buildUi();
		setVisible(false);
	}

	public void setLabel(String label) {
		textLabel.setText(label);
	}

	public String getLabel() {
		return textLabel.getText();
	}

	public void setIconVisible(boolean iconVisible) {
		iconLabel.setVisible(iconVisible);
	}

	/**
	 * A null icon shrinks the label's preferred size to 0x0 so no empty 100x100 gap remains. A
	 * later non-null icon does not restore the 100x100 size.
	 */
	public void setIcon(Icon icon) {
		if(icon == null) {
			iconLabel.setPreferredSize(new Dimension(0, 0));
		}
		iconLabel.setIcon(icon);
	}

	private void buildUi() {
		iconLabel = new JLabel();
		textLabel = new JLabel();

		setPreferredSize(new Dimension(300, 300));

		iconLabel.setBackground(new Color(255, 255, 255));
		iconLabel.setFont(new Font("Tahoma", Font.PLAIN, 48));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setPreferredSize(new Dimension(100, 100));
		iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_results.png"));

		add(iconLabel);

		textLabel.setText("Nu exista nici...");

		add(textLabel);
	}
}
