/*
 * A one-pixel line border with rounded corners in the given colour.
 */
package brivomex.swingutils;

import java.awt.Color;

import javax.swing.border.LineBorder;

public class RoundLineBorder extends LineBorder {

	public RoundLineBorder(Color color) {
		super(color, 1, true);
	}
}
