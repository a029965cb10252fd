/*
 * Draws an image scaled to fit the panel while keeping its aspect ratio, centered with a padding
 * margin. It switches to a second image while selected. paintComponent draws the normal image when
 * not selected and the selection image when selected. When the panel is disabled and the selection
 * image is not drawn, a translucent grey gradient covers the image area. setSelected and
 * setEnabled repaint; the image and gradient setters only store their values, so those changes
 * show at the next repaint.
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

public class JSelImagePanelEx extends JPanel {
    public static Color unselectedBackground = new Color(252, 252, 252);
    public static Color selectedBackground = new Color(237, 237, 237);
    
    public static Color unselectedBorderColor = new Color(80, 80, 80);
    public static Color hoverBorderColor = new Color(180, 180, 180);
    public static Color selectedBorderColor = new Color(10, 10, 10);
    public static Color disabledBorderColor = new Color(134, 134, 134);
    
    public static Color borderColor = new Color(80, 80, 80);
    
    private Image image;
    private Image selectedImage;
    
    private boolean selected = false;
    /**
     * This class's own enabled flag, kept apart from the one Component holds; setEnabled and
     * isEnabled below use only this one.
     */
    private boolean enabled = true;
    
    private Color customGradientStart = new Color(246, 250, 247);
    private Color customGradientEnd = new Color(225, 242, 204);
    private Color gradientStart = new Color(229, 229, 229);
    private Color gradientEnd = new Color(245, 245, 245);
    /**
     * Opacity of the disabled overlay; 0.6 draws it at 60 percent.
     */
    private float gradientAlpha = 0.6F;
    
    /**
     * Gap in pixels on each side of the image; 3 leaves 6 pixels of margin across the fitted
     * dimension.
     */
    int padding = 3;
    
    public JSelImagePanelEx() {
        initComponents();
    }
    
    /**
     * An empty path skips that image. The selection image is scaled to a square of width / 1.2 per
     * side, so width 60 gives 50 by 50.
     */
    public JSelImagePanelEx(String imagePath, String imageSelectionPath, int width, int height) {
        initComponents();
        
        if(!imagePath.isEmpty())
            image = new ImageIcon(imagePath).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
        if(!imageSelectionPath.isEmpty())
            selectedImage = new ImageIcon(imageSelectionPath).getImage().getScaledInstance((int)(width / 1.2), (int)(width / 1.2), Image.SCALE_SMOOTH);
        setSelected(false);
        
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The panel is non-opaque, so this fills no background and the images draw straight over
        // the parent.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
        int width = this.getWidth();
        int height = this.getHeight();
        int imgX = 0;
        int imgY = 0;
        int imgWidth = 0;
        int imgHeight = 0;
        
        // Fits to height first. For a 200 by 100 panel and a 400 by 200 image, height is 94 and
        // width is 94*400/200 = 188. Adding 6 of padding gives 194, which fits, so the image goes
        // at x = 100 - 94 = 6, y = 3.
        if(!selected && image != null) {
            imgHeight = height - padding * 2;
            imgWidth = imgHeight * image.getWidth(null) / image.getHeight(null);
            imgX = width / 2 - imgWidth / 2;
            imgY = padding;

            // The image is too wide, so it is fitted to width and centered vertically. An 800 by
            // 200 image in the same panel first gets width 376, then becomes 194 wide and
            // 194*200/800 = 48 high (integer division), at x = 3, y = 50 - 24 = 26.
            if(imgWidth + padding * 2 > width) {
                imgWidth = width - padding * 2;
                imgHeight = imgWidth * image.getHeight(null) / image.getWidth(null);
                imgX = width / 2 - imgWidth / 2;
                imgY = height / 2 - imgHeight / 2;
            }

            g2d.drawImage(image, imgX, imgY, imgWidth, imgHeight, null);
        }

        // Same fitting, done for the selection image. The normal image was skipped when selected,
        // so only one image is drawn.
        if(selected && selectedImage != null) {
            width = this.getWidth();
            height = this.getHeight();
            imgX = 0;
            imgY = 0;
            imgWidth = 0;
            imgHeight = 0;

            imgHeight = height - padding * 2;
            imgWidth = imgHeight * selectedImage.getWidth(null) / selectedImage.getHeight(null);
            imgX = width / 2 - imgWidth / 2;
            imgY = padding;

            if(imgWidth + padding * 2 > width) {
                imgWidth = width - padding * 2;
                imgHeight = imgWidth * selectedImage.getHeight(null) / selectedImage.getWidth(null);
                imgX = width / 2 - imgWidth / 2;
                imgY = height / 2 - imgHeight / 2;
            }

            g2d.drawImage(selectedImage, imgX, imgY, imgWidth, imgHeight, null);
        } else {
            // The overlay reuses imgX, imgY, imgWidth and imgHeight from the normal image, so it
            // covers exactly that image.
            if(!enabled) {
                // We need to preserve the paint and the composite objects
                Paint oldPaint = g2d.getPaint();
                Composite oldComposite = g2d.getComposite();

                // Create the two-color gradient paint over the image area
                GradientPaint paint = new GradientPaint(imgX, imgY,
                        gradientStart, imgWidth, imgHeight,
                        gradientEnd);

                // Create the semi-transparent alpha composite
                AlphaComposite newComposite = AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER, gradientAlpha);

                g2d.setComposite(newComposite);

                g2d.setPaint(paint);
                // Paint a gradient fill over the image area to grey it out
                g2d.fill(new RoundRectangle2D.Double(imgX, imgY,
                        imgWidth, imgHeight,
                        0, 0));

                // Restore paint & composite
                g2d.setPaint(oldPaint);
                g2d.setComposite(oldComposite);
            }
        }
    }
    
    public void setImage(Image image) {
        this.image = image;
    }
    
    public void setImage(String imagePath) {
        this.image = new ImageIcon(imagePath).getImage();
    }
    
    public void setImageSelection(Image imageSelection) {
        this.selectedImage = imageSelection;
    }
    
    public void setImageSelection(String imageSelectionPath) {
        this.selectedImage = new ImageIcon(imageSelectionPath).getImage();
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
        
        repaint();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does not call the Component version, so Swing's own enabled state is left as it was; only
     * the overlay in paintComponent reflects this flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        
        repaint();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Takes effect at the next repaint. alpha must lie in 0..1, since AlphaComposite.getInstance
     * throws IllegalArgumentException for other values when painting.
     */
    public void setGradientColors(Color start, Color end, float alpha) {
        gradientStart = start;
        gradientEnd = end;
        gradientAlpha = alpha;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Non-opaque, so Swing skips the background fill and the parent's background shows around
        // the image.
        setOpaque(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Preferred size is 400 by 300, with the panel free to shrink to 0 or grow to
        // Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

}
