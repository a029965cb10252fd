/*
 * Lays a grey label inside a text component, using its font and insets so the hint starts where
 * typed text would. The label listens to the component's focus and document and recomputes its
 * visibility on every change.
 */
package brivomex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Grey hint shown over a text component while it is empty and unfocused; never part of its text.
 */
public class Placeholder extends JLabel implements FocusListener, DocumentListener {

	private JTextComponent component;

	public Placeholder(String text, JTextComponent c) {
		super(text);
		component = c;
		setFont(c.getFont());
		setForeground(Color.GRAY);
		setBorder(new EmptyBorder(c.getInsets()));
		// A one-line field centres the hint vertically, while other text components show it at the
		// top, like their first line.
		setVerticalAlignment(c instanceof JTextField ? CENTER : TOP);
		c.addFocusListener(this);
		c.getDocument().addDocumentListener(this);
		// The label becomes a child of the text component itself, and the component's layout is
		// replaced by a BorderLayout so the hint fills it.
		c.setLayout(new BorderLayout());
		c.add(this);
		// Sets the starting visibility, since no focus or document event has fired yet.
		update();
	}

	private void update() {
		setVisible(component.getDocument().getLength() == 0 && !component.hasFocus());
	}

	public void focusGained(FocusEvent e) { update(); }
	public void focusLost(FocusEvent e) { update(); }
	public void insertUpdate(DocumentEvent e) { update(); }
	public void removeUpdate(DocumentEvent e) { update(); }
	public void changedUpdate(DocumentEvent e) { update(); }
}
