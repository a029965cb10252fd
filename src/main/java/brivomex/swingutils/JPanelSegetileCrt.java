/*
 * A small panel that shows an optional icon on the left and a short centered text to its right. By
 * default these are a green arrow image and the text "crt.". initComponents builds both labels;
 * the public methods then change the text, hide the icon or swap it.
 */
package brivomex.swingutils;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JPanelSegetileCrt extends JPanel {

    public JPanelSegetileCrt() {
        initComponents();
    }
    
    /**
     * setLabel and setText both write the same text label, and getLabel reads it back.
     */
    public void setLabel(String label) {
        textLabel.setText(label);
    }
    
    public String getLabel() {
        return textLabel.getText();
    }
    
    public void setIconVisible(boolean iconVisible) {
        iconLabel.setVisible(iconVisible);
    }
    
    public void setText(String text) {
        textLabel.setText(text);
    }
    
    /**
     * A null icon also shrinks the icon label's preferred size to 0 by 0, so the text moves left.
     * A later non-null icon does not restore the 20 by 10 size.
     */
    public void setIcon(Icon icon) {
        if(icon == null)
            this.iconLabel.setPreferredSize(new Dimension(0, 0));
        iconLabel.setIcon(icon);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        iconLabel = new JLabel();
        textLabel = new JLabel();

        // A preferred size of 0 by 0 leaves this panel's size to its parent's layout.
        setPreferredSize(new java.awt.Dimension(0,0));
        setLayout(new java.awt.GridBagLayout());

        iconLabel.setBackground(new java.awt.Color(204, 255, 204));
        iconLabel.setPreferredSize(new java.awt.Dimension(20, 10));
        // Loaded from a path relative to the working directory when the panel is built.
        iconLabel.setIcon(new ImageIcon("./images/other/tabel_arrow_green.png"));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(iconLabel, gridBagConstraints);

        textLabel.setBackground(new java.awt.Color(255, 255, 255));
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setText("crt.");
        textLabel.setPreferredSize(new java.awt.Dimension(30, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Column 1 is left empty, and GridBagLayout gives an empty column no width, so the text
        // sits right after the icon, apart from its 2-pixel insets.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(textLabel, gridBagConstraints);
    }


    // Variables declaration
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel textLabel;
    // End of variables declaration
}
