/*
 * Static helpers that configure a given Swing component in place: Esc for dialogs, a clipboard
 * popup menu, a digits-and-decimal document filter, and Tab keys that move the focus in text
 * areas. Each call adds to or replaces settings on the component passed in, and no helper keeps
 * state of its own.
 */
package brivomex.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public class SBSwingUtils {

	/** Esc closes the dialog as its close button does (WINDOW_CLOSING, so the dialog's own checks run). */
	public static void configureDialog(final JDialog d) {
		// WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component inside the dialog holds the
		// focus.
		d.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
		d.getRootPane().getActionMap().put("closeDialog", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/** A right-click Cut/Copy/Paste/Select all menu on a text component. */
	public static void configureComponent(Component c) {
		// A component that is not a JTextComponent makes this cast throw ClassCastException.
		final JTextComponent t = (JTextComponent) c;
		JPopupMenu menu = new JPopupMenu();
		menu.add("Cut").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				t.cut();
			}
		});
		menu.add("Copy").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				t.copy();
			}
		});
		menu.add("Paste").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				t.paste();
			}
		});
		menu.add("Select all").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				t.selectAll();
			}
		});
		t.setComponentPopupMenu(menu);
	}

	/** Only digits and one '.' with at most the given number of digits after it. */
	public static void setDecimalFilter(JTextField f, int decimals) {
		// With 2 decimals the pattern is \d*(\.\d{0,2})?, which accepts "", "12", "12." and
		// "12.34" but rejects "12.345" and "1.2.3". With 0 decimals only digits pass.
		final String pattern = "\\d*" + (decimals > 0 ? "(\\.\\d{0," + decimals + "})?" : "");
		((AbstractDocument) f.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
				// Inserts are routed through replace so that both paths apply the same check.
				replace(fb, offset, 0, s, a);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
				String text = fb.getDocument().getText(0, fb.getDocument().getLength());
				// The pattern is matched against the text as it would read after the edit. A
				// rejected edit is dropped silently and the field keeps its old text.
				text = text.substring(0, offset) + (s == null ? "" : s) + text.substring(offset + length);
				if (text.matches(pattern)) {
					super.replace(fb, offset, length, s, a);
				}
			}
		});
	}

	/** Tab and Shift-Tab move the focus instead of inserting a tab. */
	public static void configureTextArea(JTextArea a) {
		// Null makes the text area inherit the traversal keys of its focus cycle, so Tab and
		// Shift-Tab move the focus instead of being typed.
		a.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		a.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	}
}
