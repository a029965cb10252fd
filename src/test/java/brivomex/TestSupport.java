package brivomex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.util.Modules;

/**
 * Runs the program's start-up steps for the tests, in the working directory target/test-run.
 */
public class TestSupport {

	static {
		// a fresh run folder: nothing from an earlier run, before Common loads and creates the default database
		for (String f : new String[] { "companies", "test_company", "userdata", "reports", "sb.properties" }) {
			delete(new File(f));
		}
	}

	/**
	 * Deletes children before their folder, since a folder that still holds files is not deleted.
	 * listFiles gives null for a plain or missing file, which ends the recursion, and a failed
	 * delete is ignored.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * Per loaded class, so every test in one JVM shares the default database opened once.
	 */
	private static boolean defaultOpen = false;

	/** opens (creates and upgrades) the default database, as the start does */
	public static void openDefault() throws Exception {
		if (!defaultOpen) {
			Common.openCompanyWithOptions(new Company("__default__", "", "", false, 0, new Modules(0), 0), false, false);
			defaultOpen = true;
		}
	}

	/** creates a company with its details row and a fresh trial, as the company form does, and opens it */
	public static Company newCompany(String name) throws Exception {
		openDefault();
		Company company = Common.createCompany(name);
		// A separate set-up connection to the new company's database; it is closed before the
		// company is opened as the current one.
		SBConnection conn = new SBConnection(DBConnection.createConnection(Common.dbServer, name));
		Updates.upgradeSchema(conn, company);
		CompanyDetails details = new CompanyDetails();
		details.setName(name);
		details.setCity("Springfield");
		State state = new State();
		state.setCity("Springfield");
		state.setState("Illinois");
		state.setCountry("United States of America");
		State.createState(conn.getConnection(), state);
		details.setState(state);
		details.setCurrency(Currency.findByName(conn.getConnection(), "United States dollar"));
		CompanyDetails.save(conn.getConnection(), details);
		Calendar expiry = Calendar.getInstance();
		// The trial ends 100 days from now, so the new company is never already expired.
		expiry.add(Calendar.DAY_OF_YEAR, 100);
		Common.saveLicense(conn, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(), expiry.getTime(), "0", "0", "3");
		conn.getConnection().close();
		Common.openCompanyWithOptions(company, false, false);
		return company;
	}

	/** runs on the event thread and waits */
	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** shows a modal dialog without blocking the test */
	public static void showLater(final Dialog dialog) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(true);
			}
		});
		// Waits at most 200 × 25 ms = 5 s and returns quietly even if the dialog never showed.
		for (int i = 0; i < 200 && !dialog.isShowing(); i++) {
			Thread.sleep(25);
		}
	}

	/** the component named name inside root (names are given with setName in the forms) */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, String name) {
		// Depth-first; the first component with that name wins, and null means none. The cast is
		// unchecked, so a wrong type fails with ClassCastException where the result is assigned.
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName())) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** waits for a showing dialog whose title starts with title */
	public static JDialog waitForDialog(String title) throws Exception {
		// Polls up to 400 × 25 ms = 10 s before failing.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null && ((JDialog) w).getTitle().startsWith(title)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** waits for a message box (Messages/JOptionPane), returns its text and answers it with the button named answer */
	public static String answerMessage(String answer) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				// Takes the first showing JDialog that holds a JOptionPane anywhere inside it.
				final JOptionPane pane = w.isShowing() && w instanceof JDialog ? optionPane((JDialog) w) : null;
				if (pane != null) {
					final AbstractButton button = button(pane, answer);
					// The text is read before the click, because the click closes the box.
					String text = String.valueOf(pane.getMessage());
					edt(new Runnable() {
						public void run() {
							button.doClick();
						}
					});
					return text;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no message box");
	}

	/**
	 * Depth-first search for the first JOptionPane under root; null if there is none.
	 */
	private static JOptionPane optionPane(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof JOptionPane) {
				return (JOptionPane) c;
			}
			if (c instanceof Container) {
				JOptionPane found = optionPane((Container) c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the button showing text inside root */
	public static AbstractButton button(Container root, String text) {
		// Matches the exact button text, depth-first; null if no button shows it.
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = button((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** clicks a button on the event thread without waiting (for buttons that may open a modal box) */
	public static void clickLater(final AbstractButton button) {
		// Not invokeAndWait: a click that opens a modal box would block the test thread, which is
		// the thread that has to answer the box.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** waits until the window is closed */
	public static void waitClosed(Window w) throws Exception {
		// At most 10 s, and no failure if the window is still showing then.
		for (int i = 0; i < 400 && w.isShowing(); i++) {
			Thread.sleep(25);
		}
	}

	/** clicks a button on the event thread */
	public static void click(final AbstractButton button) throws Exception {
		// This waits for the click, so use it only where no modal box opens.
		edt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}
}
