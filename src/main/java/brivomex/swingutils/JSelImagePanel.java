/*
 * Wraps a JSelImagePanelEx in a bordered frame and mirrors its selection. setSelected passes the
 * flag to the inner panel, then sets this panel's background and both borders from the shared
 * static styles. The image setters pass straight through to the inner panel, as a ready Image or
 * loaded from a file path.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.border.LineBorder;

public class JSelImagePanel extends javax.swing.JPanel {
    /**
     * These styles are public static and mutable, so one assignment changes the look of every
     * instance at its next setSelected call.
     */
    public static Color unselectedBackground = new Color(252, 252, 252);
    public static Color selectedBackground = new Color(237, 237, 237);
    public static LineBorder unselectedBorder = new javax.swing.border.LineBorder(new java.awt.Color(80, 80, 80));
    public static LineBorder selectedBorder = new javax.swing.border.LineBorder(new java.awt.Color(10, 10, 10));
    public static LineBorder unselectedInnerBorder = new javax.swing.border.LineBorder(new java.awt.Color(80, 80, 80));
    public static LineBorder selectedInnerBorder = new javax.swing.border.LineBorder(new java.awt.Color(10, 10, 10));

    
    public JSelImagePanel() {
        // Passes null for both images, so nothing is drawn until a setter supplies one.
        this(null, null);
    }
    
    /**
     * An empty path skips that image. The selection image is scaled to a square of width / 1.2 on
     * each side, ignoring height, so width 120 gives 100 by 100.
     */
    public JSelImagePanel(String imagePath, String imageSelectionPath, int width, int height) {
        initComponents();
        if(!imagePath.isEmpty())
            imagePanel.setImage(new ImageIcon(imagePath).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        if(!imageSelectionPath.isEmpty())
            imagePanel.setImageSelection(new ImageIcon(imageSelectionPath).getImage().getScaledInstance((int)(width / 1.2), (int)(width / 1.2), Image.SCALE_SMOOTH));
        // Only the inner panel is marked unselected; this panel keeps the black borders from
        // initComponents until this class's setSelected runs.
        imagePanel.setSelected(false);
    }
    
    public JSelImagePanel(Image image, Image imageSelection) {
        initComponents();
        // setSelected is not called here, so the initial look is the black borders from
        // initComponents.
        this.imagePanel.setImage(image);
        this.imagePanel.setImageSelection(imageSelection);
    }
    
    /**
     * The inner panel does not repaint when given an image, so the change shows at its next
     * repaint.
     */
    public void setImage(Image image) {
        this.imagePanel.setImage(image);
    }
    
    public void setImage(String imagePath) {
        this.imagePanel.setImage(new ImageIcon(imagePath).getImage());
    }
    
    public void setImageSelection(Image imageSelection) {
        this.imagePanel.setImageSelection(imageSelection);
    }
    
    public void setImageSelection(String imageSelectionPath) {
        this.imagePanel.setImageSelection(new ImageIcon(imageSelectionPath).getImage());
    }
    
    public void setSelected(boolean selected) {
        imagePanel.setSelected(selected);
        
        // Reads the flag back from the inner panel so the styles match what it draws. This
        // background shows around the image because the inner panel is non-opaque.
        if(imagePanel.isSelected()) {
            this.setBackground(selectedBackground);
            this.setBorder(selectedBorder);
            imagePanel.setBorder(selectedInnerBorder);
        } else {
            this.setBackground(unselectedBackground);
            this.setBorder(unselectedBorder);
            imagePanel.setBorder(unselectedInnerBorder);
        }
    }

    private void initComponents() {
        imagePanel = new JSelImagePanelEx();

        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        setLayout(new java.awt.GridBagLayout());

        imagePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        // Replaces the GroupLayout the inner panel set on itself with one of preferred size 392 by
        // 292, free to shrink to 0 or grow to Short.MAX_VALUE.
        javax.swing.GroupLayout jImagePanelExLayout = new javax.swing.GroupLayout(imagePanel);
        imagePanel.setLayout(jImagePanelExLayout);
        jImagePanelExLayout.setHorizontalGroup(
            jImagePanelExLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 392, Short.MAX_VALUE)
        );
        jImagePanelExLayout.setVerticalGroup(
            jImagePanelExLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 292, Short.MAX_VALUE)
        );

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // Fill and weights make the inner panel take all the space inside the 2-pixel insets.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(imagePanel, gridBagConstraints);
    }


    // Variables declaration
    private JSelImagePanelEx imagePanel;
    // End of variables declaration
}
