/*
 * Banner component: a strip pinned to the top holds a message label on the left and a close icon
 * on the right, and the area below the strip is left unpainted. showSuccess, showError and
 * showWarning recolor the strip, set the label's icon and HTML text and make the component
 * visible, and dismiss hides it. Success and error messages hide themselves after three seconds
 * through a background thread that hands the check back to the event thread. The shared
 * messagesShown counter stops an old timer from hiding a newer message.
 */
package brivomex.swingutils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LabelGlassPane extends JComponent {

    private final static Border labelBorder = new EmptyBorder(5, 5, 5, 5);

    private JLabel messageLabel = new JLabel();
    JPanel contentPanel = new JPanel();
    // counts the messages shown; a timer dismisses only the message it was started for
    private int messagesShown = 0;

    public LabelGlassPane() {
        // Not opaque, so only the top strip paints and whatever lies beneath stays visible.
        setOpaque(false);
        setLayout(new BorderLayout());

        GridBagConstraints grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridx = 0;
        grid.gridy = 0;
        // Both cells get weightx 0.1, so the spare width is split between them, and with WEST and
        // EAST anchors the label and the close icon sit at opposite edges, 15 pixels in.
        grid.weightx = 0.1;
        grid.insets = new Insets(0, 15, 0, 0);
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.add(messageLabel, grid);
        // NORTH gives the strip its preferred height across the full width.
        add(contentPanel, BorderLayout.NORTH);

        messageLabel.setOpaque(true);
        messageLabel.setBorder(labelBorder);

        final JLabel close = new JLabel(new ImageIcon("./images/buttons/cross-small-disable.png"));
        close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // A click dismisses at once, and hovering swaps between the enabled and disabled cross
        // images.
        close.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                dismiss();
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                close.setIcon(new ImageIcon("./images/buttons/cross-small-enable.png"));
            }

            @Override
            public void mouseExited(MouseEvent me) {
                close.setIcon(new ImageIcon("./images/buttons/cross-small-disable.png"));
            }
        });
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.EAST;
        grid.gridx = 1;
        grid.gridy = 0;
        grid.weightx = 0.1;
        grid.insets = new Insets(0, 0, 0, 15);
        contentPanel.add(close, grid);
    }

    @Override
    public void setBackground(Color background) {
        super.setBackground(background);
        // new Color(int) ignores the alpha bits of getRGB, so the label always gets an opaque copy
        // of the color.
        messageLabel.setBackground(new Color(background.getRGB()));
    }

    public void showSuccess(String text) {
        setBackground(new Color(232, 255, 202));
        contentPanel.setBackground(new Color(232, 255, 202));
        // Null or empty text hides the label but still shows the strip with its close icon, and
        // the timer still starts.
        if (text != null && text.length() > 0) {
            final String formattedText = "<html><font color='black' size=\"4\"> ? </font></html>";
            messageLabel.setIcon(new ImageIcon("./images/buttons/success.png"));
            messageLabel.setVisible(true);

            // The ? in the template is replaced by the text, so "Saved" ends up between the font
            // tags.
            messageLabel.setText(formattedText.replace("?", text));
        } else {
            messageLabel.setVisible(false);
        }
        this.setVisible(true);
        // Example: showSuccess takes the counter to 1 and showError a second later takes it to 2;
        // the first timer wakes at 3 s, sees 1 against 2 and does nothing, and the second hides
        // the error at 4 s.
        final int shown = ++messagesShown;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    // The comparison and the hiding run on the event dispatch thread rather than
                    // on this sleeping thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (shown == messagesShown) {
                                dismiss();
                            }
                        }
                    });
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        })).start();
    }

    public void showError(String text) {
        setBackground(new Color(255, 214, 214));
        contentPanel.setBackground(new Color(255, 214, 214));
        if (text != null && text.length() > 0) {
            final String formattedText = "<html><font color='black' size=\"4\"> ?</font></html>";
            messageLabel.setIcon(new ImageIcon("./images/buttons/error.png"));
            messageLabel.setVisible(true);
            messageLabel.setText(formattedText.replace("?", text));
        } else {
            messageLabel.setVisible(false);
        }
        this.setVisible(true);
        final int shown = ++messagesShown;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (shown == messagesShown) {
                                dismiss();
                            }
                        }
                    });
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        })).start();
    }

    public void showWarning(String text) {
        setBackground(new Color(250, 252, 189));
        contentPanel.setBackground(new Color(250, 252, 189));
        if (text != null && text.length() > 0) {
            final String formattedText = "<html><font color='black' size=\"3\"> ?</font></html>";
            messageLabel.setIcon(new ImageIcon("./images/buttons/error.png"));
            messageLabel.setVisible(true);
            messageLabel.setText(formattedText.replace("?", text));
        } else {
            messageLabel.setVisible(false);
        }
        this.setVisible(true);
        // No timer is started, so a warning stays until it is closed; the increment also turns any
        // pending success or error timer stale.
        messagesShown++;
    }


    public void dismiss() {
        // Clearing the cursor makes this component use its parent's cursor again.
        this.setCursor(null);
        setVisible(false);
    }
}
