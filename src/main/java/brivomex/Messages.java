package brivomex;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal message, confirmation and option dialogs.
 */
public final class Messages {

	public static void showSuccessMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showErrorMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningMessage(Component parent, String msg, String title) {
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	/** A Yes/No question; returns JOptionPane.YES_OPTION (0) for Yes. */
	public static int askConfirmation(Component parent, String msg, String title) {
		return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/** Returns the index of the option chosen, -1 if the dialog was closed. */
	public static int askWarningOption(Component parent, String msg, String title, String[] options, String initial) {
		return JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, initial);
	}
}
