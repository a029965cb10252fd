/*
 * Line border that paints its outline as a dashed one-pixel rectangle in the border color. The
 * dash comes from a BasicStroke built from dashPattern; the constructors that take no dash array
 * keep the default pattern of 5 units drawn and 1 unit skipped. paintBorder swaps in that stroke
 * and color, and it puts the Graphics2D state back afterwards.
 */
package brivomex.swingutils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.border.LineBorder;

public class SBDashedBorder extends LineBorder {
	private float[] dashPattern = new float[] {5f,1f};
	Rectangle2D borderRect = new Rectangle2D.Float();
	BasicStroke dashStroke = new BasicStroke(1f, BasicStroke.JOIN_MITER, 0,
			10f, dashPattern, 0f);
	
	public SBDashedBorder(Color color, int thickness, boolean roundedCorners, float[] dash) {
		super(color, thickness, roundedCorners);
		// The caller's array is cloned, so later changes to it don't alter this border's dash.
		dashPattern = dash.clone();
		dashStroke = new BasicStroke(1f, BasicStroke.JOIN_MITER, 0,
	                10f, dashPattern, 0f);
	}
	
	public SBDashedBorder (Color color, int thickness, boolean roundedCorners) {
		super(color, thickness, roundedCorners);
	}
	
	public SBDashedBorder(Color color, int thickness) {
		this(color, thickness, false);
	}

	public SBDashedBorder(Color color) {
		this(color, 1);
	}

	@Override    
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g;
        Color oldColor = g2d.getColor();
        g2d.setColor(lineColor); 
       
        // The rectangle is width-1 by height-1 so the right and bottom strokes stay inside the
        // component: for a 100x20 component it covers x 0 to 99 and y 0 to 19.
        borderRect.setRect(0,0,width-1, height-1);
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(dashStroke);            
        g2d.draw(borderRect);
        // Restoring the stroke and color keeps later painting on the same Graphics from being
        // dashed or tinted.
        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
	}
}
