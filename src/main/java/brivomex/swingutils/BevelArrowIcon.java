/*
 * Paints an 8-pixel triangle for a sort header, pointing up or down, with its edges shaded light
 * and dark so it looks raised or sunken.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small arrow for the sort header: direction 1 points up (ascending), 0 down (descending).
 */
public class BevelArrowIcon implements Icon {

	private static final int SIZE = 8;
	private int direction;
	private boolean raised;

	public BevelArrowIcon(int direction, boolean raised) {
		this.direction = direction;
		this.raised = raised;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Direction 1 puts the tip at y and the base at y+7; any other value swaps them, so y=0
		// with direction 0 gives top 7 and bottom 0.
		int top = direction == 1 ? y : y + SIZE - 1, bottom = direction == 1 ? y + SIZE - 1 : y;
		int[] xs = {x, x + SIZE / 2, x + SIZE};
		int[] ys = {bottom, top, bottom};
		g.setColor(Color.GRAY);
		g.fillPolygon(xs, ys, 3);
		g.setColor(raised ? Color.WHITE : Color.DARK_GRAY);
		g.drawLine(x, bottom, x + SIZE / 2, top);
		g.setColor(raised ? Color.DARK_GRAY : Color.WHITE);
		g.drawLine(x + SIZE / 2, top, x + SIZE, bottom);
		g.drawLine(x, bottom, x + SIZE, bottom);
	}

	public int getIconWidth() {
		// The base runs from x to x+SIZE inclusive, which is 9 pixels wide.
		return SIZE + 1;
	}

	public int getIconHeight() {
		return SIZE;
	}
}
