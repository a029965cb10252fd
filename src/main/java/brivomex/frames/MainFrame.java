package brivomex.frames;

import javax.swing.JFrame;

/**
 * The main window of the program.
 */
public class MainFrame extends JFrame {

	public MainFrame() {
		setTitle("Sleek Bill");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/** builds the window of the company that has just been opened */
	public void initialize() {
	}
}
