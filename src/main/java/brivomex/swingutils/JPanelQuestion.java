/*
 * Shows one numbered survey question as HTML text above a custom-drawn slider, which picks an
 * answer from -5.0 to 5.0 in steps of 0.1 and keeps it in raspuns. The full constructor first
 * stores the record fields and builds the widgets in initComponents. It then installs the icons
 * and the slider look in setupIcons, and populate writes the number, the text and the earlier
 * answer. The slider holds tenths as integers from -50 to 50, and getSliderValue and
 * setSliderValue convert between that and BigDecimal. Every slider change runs refreshValue, which
 * updates the value label and raspuns. JPQGradient paints the content panel's tinted background,
 * and MySliderUI draws the track and the thumb.
 */
package brivomex.swingutils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class JPanelQuestion extends javax.swing.JPanel {
    /**
     * Record key handed in by the full constructor and read back through getDbId.
     */
    private int dbId;
    /**
     * Current answer. It starts as the earlier answer passed in, and refreshValue replaces it with
     * the slider's value each time the slider changes.
     */
    private BigDecimal raspuns;
    /**
     * Stored and exposed through its getter and setter; nothing in this class draws or reads it
     * otherwise.
     */
    private char citita;
    /**
     * Left and right colors of the horizontal gradient JPQGradient paints, drawn at the opacity in
     * gradientAlpha (0 transparent, 1 opaque).
     */
    private Color gradientStartColor = new Color(255, 255, 255);
    private Color gradientEndColor = new Color(242, 247, 250);
    private float gradientAlpha = 0.6F;
    
    /**
     * Creates no child widgets; every widget field stays null because initComponents is not
     * called.
     */
    public JPanelQuestion() {
        
    }
    
    public JPanelQuestion(String text) {
        super();
        
        initComponents();
        
        // Drops the number label and content panel that initComponents just added, so only
        // questionLabel with the given text remains, placed by this panel's GridBagLayout with
        // default constraints.
        this.removeAll();
        questionLabel.setText(text);
        add(questionLabel);
    }
    
    public JPanelQuestion(int dbId, int numarIntrebare, String textIntrebare, String textRaspuns, BigDecimal raspunsAlesInTrecut, char citita) {
        super();
        
        this.dbId = dbId;
        // If this answer maps to a slider position other than 0, populate moves the slider and the
        // change listener overwrites this field with the slider's value (2.35 becomes 2.3). An
        // answer that maps to 0 leaves the value as passed, because a slider already at 0 fires no
        // change.
        this.raspuns = raspunsAlesInTrecut;
        this.citita = citita;
        
        // Order matters: initComponents must create the widgets and attach the slider listener
        // before setupIcons and populate use them.
        initComponents();
        setupIcons();
        populate(numarIntrebare, textIntrebare, textRaspuns, raspunsAlesInTrecut);
        
        contentPanel.repaint();
        slider.repaint();
    }
    
    /**
     * raspunsAles must be non-null, because setSliderValue multiplies it.
     */
    private void populate(int numarIntrebare, String textIntrebare, String textRaspuns, BigDecimal raspunsAles) {
        numberLabel.setText(numarIntrebare + "");
        // The editor's content type is text/html, so markup in the question text is rendered
        // rather than shown literally.
        questionEditor.setText(textIntrebare);
        
        setSliderValue(raspunsAles);
        // Shows the value read back from the slider rather than raspunsAles itself, so the label
        // matches the position after truncation to tenths.
        valueLabel.setText(getSliderValue() + "");
    }
    
    /**
     * Non-static inner class, so it reads the outer panel's gradient fields each time it paints.
     * It is used as contentPanel, which is non-opaque, so the tint blends with whatever the parent
     * paints behind it.
     */
    class JPQGradient extends JPanel{
        public JPQGradient() {
            super();
        }
        
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;

            // We need to preserve the paint and the composite objects
            Paint oldPaint = g2.getPaint();
            Composite oldComposite = g2.getComposite();

            // Create the horizontal two-color gradient paint
            GradientPaint paint = new GradientPaint(0, 0,
                    /* Start at the top left corner */
                    gradientStartColor, this.getWidth(), 0, /* Right border */
                    gradientEndColor);
          
            // Create the semi-transparent alpha composite
            AlphaComposite newComposite = AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, gradientAlpha);
          
            // SRC_OVER at gradientAlpha 0.6 lays the gradient at 60 percent opacity over what is
            // already drawn.
            g2.setComposite(newComposite);

            g2.setPaint(paint);
            // Paint a gradient fill everywhere (all the panel)
            g2.fill(new RoundRectangle2D.Double(0, 0,
                    this.getWidth(), this.getHeight(),
                    0, 0));

            // Restore paint & composite
            g2.setPaint(oldPaint);
            g2.setComposite(oldComposite);
            
            super.paintComponent(g2);
       }
    }
    
    /**
     * Replaces the default slider look with a colored bar and a pointed thumb. BasicSliderUI still
     * positions trackRect and thumbRect, and these methods resize them before drawing.
     */
    private static class MySliderUI extends BasicSliderUI {
       /**
        * Rebuilt on every paint call, so it holds only whichever gradient was drawn last.
        */
       private LinearGradientPaint gradientPaint;
       /**
        * Stops for the four track colors: red at the left edge, orange at a quarter, olive at 60
        * percent and green at the end.
        */
       private static float[] trackFractions = new float[]{0.0f, 0.25f, 0.6f, 1f};

       public MySliderUI(JSlider slider) {
          super(slider);
       }

       /**
        * Forces the track to 390 by 5 pixels whatever the slider's width, and draws it 9 pixels
        * below trackRect's top. It fills the track with the color gradient, then outlines it in
        * dark blue-grey.
        */
       @Override
       public void paintTrack(Graphics g) {
          Graphics2D g2d = (Graphics2D) g;
          trackRect.setSize(new Dimension(390, 5));
          Rectangle t = trackRect;

          Point2D start = new Point2D.Float(t.x, t.y);
          Point2D end = new Point2D.Float(t.width, t.height);
          Color[] colors = {
             new Color(175, 0, 0),
             new Color(255, 132, 0),
             new Color(185, 158, 0),
             new Color(0, 185, 0)
          };

          gradientPaint = new LinearGradientPaint(start, end, trackFractions, colors);
          g2d.setPaint(gradientPaint);
          g2d.fillRect(t.x, t.y + 9 , t.width, t.height);
          
          g2d.setColor(new Color(63, 74, 97));
          g2d.drawRect(t.x, t.y + 9, t.width, t.height);
       }

       /**
        * Forces the thumb to 12 by 23 pixels and draws a five-point outline 10 pixels wide. It has
        * a flat top at y+3 and straight sides down to y+10, then two slanted edges that meet in a
        * point at x+5, y+20.
        */
       @Override
       public void paintThumb(Graphics g) {
          Graphics2D g2d = (Graphics2D) g;
          // Antialiasing smooths the two slanted edges of the thumb.
          g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          thumbRect.setSize(new Dimension(12, 23));
          Rectangle t = thumbRect;
          
          g2d.setColor(Color.black);
          Polygon polygon = new Polygon(new int[]{t.x, t.x, t.x + 5, t.x + 10, t.x + 10}, new int[]{t.y + 3, t.y + 10, t.y + 20, t.y + 10, t.y + 3}, 5);
          
          // Vertical gradient from light blue at the top, through white in the middle, to a darker
          // blue at the tip.
          Point2D start = new Point2D.Float(t.x + 5, t.y + 3);
          Point2D end = new Point2D.Float(t.x + 5, t.y + 20);
          Color[] colors = {
             new Color(212, 224, 238),
             new Color(255, 255, 255),
             new Color(183, 206, 229)
          };

          gradientPaint = new LinearGradientPaint(start, end, new float[]{0, 0.5f, 1f}, colors);
          
          g2d.setPaint(gradientPaint);
          g2d.fillPolygon(polygon);
          
          g2d.setColor(new Color(75, 100, 149));
          g2d.drawPolygon(polygon);
       }
   }
    
    /**
     * Divides the integer slider position by ten; division by ten always terminates, so divide
     * needs no rounding mode. Examples: 23 gives 2.3, -5 gives -0.5, and 20 gives 2 with scale 0,
     * so the label shows 2, not 2.0.
     */
    private BigDecimal getSliderValue() {
        BigDecimal value = BigDecimal.valueOf(slider.getValue()).divide(BigDecimal.TEN);
        
        return value;
    }
    
    /**
     * Scales to tenths, and the int cast drops further digits by truncating toward zero: 2.35
     * becomes 23.50, then 23, and -2.35 becomes -23. A null value throws NullPointerException at
     * multiply. The slider's model clamps results outside -50..50.
     */
    private void setSliderValue(BigDecimal value) {
        value = value.multiply(BigDecimal.TEN);
        
        slider.setValue((int)Double.parseDouble(value.toString()));
    }
    
    /**
     * Runs from the slider's change listener on every change, including those made by
     * setSliderValue, so the label and raspuns follow the slider.
     */
    private void refreshValue() {
        BigDecimal value = getSliderValue();
        
        valueLabel.setText(value + "");
        setRaspuns(value);
    }
    
    /**
     * Icon paths are relative to the process's working directory.
     */
    private void setupIcons() {
        pollFaceLabel.setIcon(new ImageIcon("./images/icons/poll_face.png"));
        sadLabel.setIcon(new ImageIcon("./images/icons/sugestii_smile_sad.png"));
        happyLabel.setIcon(new ImageIcon("./images/icons/sugestii_smile_happy.png"));
        
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setUI(new MySliderUI(slider));
    }

    /**
     * @return the raspuns
     */
    public BigDecimal getRaspuns() {
        return raspuns;
    }

    /**
     * @param raspuns the raspuns to set
     */
    public void setRaspuns(BigDecimal raspuns) {
        this.raspuns = raspuns;
    }

    /**
     * @return the citita
     */
    public char getCitita() {
        return citita;
    }

    /**
     * @param citita the citita to set
     */
    public void setCitita(char citita) {
        this.citita = citita;
    }

    /**
     * @return the dbId
     */
    public int getDbId() {
        return dbId;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Creates every widget before configuring any. The outer panel gets the number label
        // anchored top-right, with contentPanel beside it. Inside contentPanel the HTML question
        // spans the top row and the face icon sits at column 5 across both rows. sliderPanel holds
        // the sad icon, the slider and the happy icon in a row, with the value label under the
        // slider.
        buttonGroup = new javax.swing.ButtonGroup();
        questionLabel = new javax.swing.JLabel();
        numberLabel = new javax.swing.JLabel();
        contentPanel = new JPQGradient();
        pollFaceLabel = new javax.swing.JLabel();
        sliderPanel = new javax.swing.JPanel();
        valueLabel = new javax.swing.JLabel();
        sadLabel = new javax.swing.JLabel();
        happyLabel = new javax.swing.JLabel();
        sliderHolderPanel = new javax.swing.JPanel();
        slider = new javax.swing.JSlider();
        questionEditor = new javax.swing.JEditorPane();

        questionLabel.setText("jLabel1");

        setLayout(new java.awt.GridBagLayout());

        numberLabel.setFont(new java.awt.Font("Arial", 1, 18));
        numberLabel.setForeground(new java.awt.Color(255, 127, 42));
        // Placeholder; populate replaces it with the real question number.
        numberLabel.setText("8");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(numberLabel, gridBagConstraints);

        contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Non-opaque, so Swing does not fill the background first and JPQGradient's translucent
        // gradient blends with the parent behind it.
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        contentPanel.add(pollFaceLabel, gridBagConstraints);

        sliderPanel.setOpaque(false);
        sliderPanel.setPreferredSize(new java.awt.Dimension(414, 42));
        sliderPanel.setLayout(new java.awt.GridBagLayout());

        valueLabel.setText("0");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        sliderPanel.add(valueLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        sliderPanel.add(sadLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.01;
        sliderPanel.add(happyLabel, gridBagConstraints);

        sliderHolderPanel.setOpaque(false);
        sliderHolderPanel.setLayout(new java.awt.GridBagLayout());

        // A range of -50..50 stores the answer in tenths, which getSliderValue turns into -5.0 to
        // 5.0.
        slider.setMaximum(50);
        slider.setMinimum(-50);
        slider.setValue(0);
        // Not focusable, so the slider takes no keyboard input; it moves only by mouse or through
        // setSliderValue.
        slider.setFocusable(false);
        slider.setOpaque(false);
        slider.setPreferredSize(new java.awt.Dimension(410, 22));
        // Attached here, before populate runs, so the first setSliderValue call already updates
        // raspuns and the label.
        slider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onSliderStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        sliderHolderPanel.add(slider, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        sliderPanel.add(sliderHolderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        contentPanel.add(sliderPanel, gridBagConstraints);

        questionEditor.setBorder(null);
        questionEditor.setContentType("text/html");
        // Read-only and non-opaque, so the question reads as text over the gradient.
        questionEditor.setEditable(false);
        questionEditor.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        contentPanel.add(questionEditor, gridBagConstraints);

        // contentPanel is the only child of this panel with weights, so it takes all extra space
        // while the number label keeps its preferred size.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 10);
        add(contentPanel, gridBagConstraints);
    }

    private void onSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        refreshValue();
    }


    // Variables declaration
    protected javax.swing.ButtonGroup buttonGroup;
    /**
     * All set in initComponents; the no-argument constructor leaves them null.
     */
    protected javax.swing.JPanel contentPanel;
    protected javax.swing.JLabel happyLabel;
    protected javax.swing.JLabel pollFaceLabel;
    protected javax.swing.JEditorPane questionEditor;
    protected javax.swing.JLabel questionLabel;
    protected javax.swing.JLabel sadLabel;
    protected javax.swing.JSlider slider;
    protected javax.swing.JPanel sliderHolderPanel;
    protected javax.swing.JPanel sliderPanel;
    protected javax.swing.JLabel numberLabel;
    protected javax.swing.JLabel valueLabel;
    // End of variables declaration
}
