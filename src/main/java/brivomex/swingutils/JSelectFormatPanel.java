/*
 * Panel that, while marked selected, paints a translucent diagonal gradient and a small image in
 * its bottom-right corner on top of its normal content. setSelected stores the flag and repaints,
 * and paint adds the overlay only while the flag is set.
 */
package brivomex.swingutils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class JSelectFormatPanel extends JPanel {

    /**
     * Loaded from a path relative to the working directory; its width and height place it against
     * the bottom-right corner.
     */
    protected Image selectedImage = new ImageIcon("./images/dialogs/ico_selected_small.png").getImage();

    private Color gradientStart = new Color(247, 251, 254);
    private Color gradientEnd = new Color(28, 144, 240);
    /**
     * Opacity of the gradient under an SRC_OVER composite, so the content below still shows at
     * 80%.
     */
    private float alpha = 0.2f;
    private boolean selected = false;

    @Override
    public void paint(Graphics g) {
        // Overriding paint rather than paintComponent puts the overlay on top of the border and
        // children that super.paint draws.
        super.paint(g);
        if (!selected) return;
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        int imgWidth = selectedImage.getWidth(null);
        int imgHeight = selectedImage.getHeight(null);
        GradientPaint paint = new GradientPaint(0, 0, gradientStart, getSize().width, getSize().height, gradientEnd);
        AlphaComposite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        g2d.setComposite(newComposite);
        g2d.setPaint(paint);
        g2d.fill(new RoundRectangle2D.Double(2, 2, getSize().width - 2, getSize().height - 2, 0, 0));
        // Paint and composite are restored before the image is drawn, so the image is fully
        // opaque; for a 100x40 panel and a 16x16 image it starts at (84, 24).
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
        g2d.drawImage(selectedImage, getSize().width - imgWidth, getSize().height - imgHeight, imgWidth - 2, imgWidth - 2, null);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        repaint();
    }
}
