package brivomex;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal message, confirmation and option dialogs.
 */
public final class Messages {

	public static void showSuccessMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, wrap(msg), title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showErrorMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, wrap(msg), title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, wrap(msg), title, JOptionPane.WARNING_MESSAGE);
	}

	/** A Yes/No question; returns JOptionPane.YES_OPTION (0) for Yes. */
	public static int askConfirmation(Component parent, String msg, String title) {
		return JOptionPane.showConfirmDialog(parent, wrap(msg), title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/** Returns the index of the option chosen, -1 if the dialog was closed. */
	public static int askWarningOption(Component parent, String msg, String title, String[] options, String initial) {
		return JOptionPane.showOptionDialog(parent, wrap(msg), title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, initial);
	}

	/** long texts, plain or HTML, are wrapped, so the box stays on the screen */
	private static Object wrap(String msg) {
		// Null and texts under 100 characters are shown as given.
		if (msg == null || msg.length() < 100) {
			return msg;
		}
		// The html tags of an HTML text are removed so it can sit inside the new body. Newlines
		// become <br> because HTML ignores them.
		String body = (msg.startsWith("<html>") ? msg.replaceAll("</?html>", "") : msg).replace("\n", "<br>");
		// The fixed 420px body width makes Swing's HTML renderer break the lines.
		return "<html><body style='width: 420px'>" + body + "</body></html>";
	}
}
