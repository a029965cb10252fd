/*
 * Shows a small modal dialog with user and password labels and fields plus a language combo box,
 * and relabels it when a language is chosen. Choosing an entry builds a Locale, loads a resource
 * bundle for it, and walks the dialog's whole component tree, replacing each JLabel's text with
 * the bundle string keyed by that label's component name. main installs Nimbus if it is installed,
 * then builds and shows the dialog on the event thread and exits the JVM when the window is
 * closed.
 */
package brivomex.frames;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class BundleTest extends JDialog {

	/**
	 * Fixed 300x1 strut in row 2 of the content pane that keeps the dialog at least 300 pixels
	 * wide.
	 */
	private Box.Filler filler;
	private JComboBox languageCombo;
	private JLabel userLabel;
	private JLabel passwordLabel;
	private JLabel languageLabel;
	private JPanel wrapperPanel;
	private JPanel loginPanel;
	private JPanel languagePanel;
	private JTextField userField;
	private JTextField passwordField;

	/** Creates new form BundleTest */
	public BundleTest(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
        // Runs after initComponents because pack() has to size the dialog before it can be centred
        // over the parent.
        setLocationRelativeTo(parent);

	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {
		wrapperPanel = new JPanel();
		loginPanel = new JPanel();
		userLabel = new JLabel();
		userField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JTextField();
		languagePanel = new JPanel();
		languageLabel = new JLabel();
		languageCombo = new JComboBox();
		// Minimum, preferred and maximum sizes are all the same, so the layout can neither stretch
		// nor shrink the strut.
		filler = new Box.Filler(new Dimension(300, 1), new Dimension(300, 1), new Dimension(300, 1));

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		wrapperPanel.setLayout(new GridBagLayout());
		getContentPane().add(wrapperPanel, new GridBagConstraints());

		loginPanel.setLayout(new GridBagLayout());

		userLabel.setText("jLabel1");
		// translate uses the component name, not the shown text, as the bundle key, so renaming
		// this breaks translation of the label.
		userLabel.setName("juser"); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		loginPanel.add(userLabel, gridBagConstraints);

		userField.setName("cuser"); // NOI18N
		userField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		loginPanel.add(userField, gridBagConstraints);

		passwordLabel.setText("jLabel2");
		passwordLabel.setName("jparola"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		loginPanel.add(passwordLabel, gridBagConstraints);

		passwordField.setName("cparola"); // NOI18N
		passwordField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		loginPanel.add(passwordField, gridBagConstraints);

		// Content-pane grid: languagePanel sits at (1,0), loginPanel at (1,1) below it, and the
		// filler at (1,2) at the bottom.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		getContentPane().add(loginPanel, gridBagConstraints);

		languagePanel.setLayout(new GridBagLayout());

		languageLabel.setText("jLabel3");
		languageLabel.setName("jlimba"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		languagePanel.add(languageLabel, gridBagConstraints);

		languageCombo.setModel(new DefaultComboBoxModel(new String[] { "English", "Română", "Français" }));
		// Starts with nothing selected, so the labels keep their placeholder text until the user
		// picks a language; the listener is attached afterwards, so this call triggers no
		// translation.
		languageCombo.setSelectedIndex(-1);
		languageCombo.setMinimumSize(new Dimension(100, 20));
		languageCombo.setName("climba"); // NOI18N
		languageCombo.setPreferredSize(new Dimension(100, 20));
		languageCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onLanguageChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		languagePanel.add(languageCombo, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		getContentPane().add(languagePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		getContentPane().add(filler, gridBagConstraints);

		pack();
	}

	private void onLanguageChanged(ActionEvent evt) {
		// Indices 0 to 2 follow the order of the model's entries; -1 (no selection) falls to
		// default and leaves every label unchanged.
		int index = languageCombo.getSelectedIndex();
		Locale locale;
		switch (index) {
		case 0:
			locale = new Locale("en", "US"); // NOI18N
			translate(locale, this);
			break;
		case 1:
			locale = new Locale("ro", "RO"); // NOI18N
			translate(locale, this);
			break;
		case 2:
			locale = new Locale("fr", "FR"); // NOI18N
			translate(locale, this);
			break;
		default:
			break;
		}
		// Runs for every index, including the default case where nothing was translated.
		repaint();

	}

	private void translate(Locale locale, Container comp) {
		// Loaded once per call and reused for the whole recursive walk; if no bundle exists for
		// the base name, getBundle throws before any label changes.
		ResourceBundle bundle = ResourceBundle.getBundle("slickbill.resources.TestBundle", locale);
		// A JLabel is translated and its children are not visited; any other Container, panels and
		// the combo box included, is searched recursively.
		for (Component c : comp.getComponents()) {
			if (c instanceof JLabel) {
				JLabel label = (JLabel) c;
				String str = "";
				try {
					// A missing key (MissingResourceException) or an unnamed label (null key) both
					// throw here; the exception is swallowed and str stays empty.
					str = bundle.getString(label.getName());
				} catch (Exception e) {
				}

				// An empty string means "no translation", so the label keeps its current text; for
				// example, choosing index 1 looks up "juser" in the ro_RO bundle, and if that key
				// is absent the label stays as it was.
				label.setText(str.equals("") ? label.getText() : str); //NOI18N

			} else if (c instanceof Container) {
				translate(locale, (Container) c);
			}

		}

	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		/*
		 * Set the Nimbus look and feel. If Nimbus is not available, stay with
		 * the default look and feel.
		 */
		try {
			// Stops at the first look and feel named Nimbus; if none matches, the default look and
			// feel stays in place.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			// Each of the four failures is logged at SEVERE and startup continues with the default
			// look and feel.
			Logger.getLogger(BundleTest.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(BundleTest.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(BundleTest.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(BundleTest.class.getName()).log(Level.SEVERE, null, ex);
		}

		/*
		 * Create and display the dialog
		 */
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The new JFrame is only an owner for the dialog and is never made visible.
				BundleTest dialog = new BundleTest(new JFrame(), true);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						// Ends the whole JVM on close instead of only disposing the dialog.
						System.exit(0);
					}
				});
				// Because the dialog is modal, this call blocks inside the runnable until the
				// dialog is closed.
				dialog.setVisible(true);
			}
		});
	}

}
