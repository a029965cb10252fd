/*
 * Builds the main window of the invoicing program and runs its startup. main sets the look and
 * feel and hands start to the event thread. start opens the __default__ company, collects each
 * company folder holding dbfile/brivomex.db, then opens one of three companies: the remembered
 * one, the only one, or one the user picks or creates. openCompany loads the company through
 * Common and shows this frame, whose content initialize fills with the company name. The menus
 * built once in initComponents open modal dialogs owned by this frame and read shared state from
 * Common only when clicked.
 */
package brivomex.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.frames.BackupRestore.BackupRestore;
import brivomex.swingutils.JPMainPane;
import brivomex.util.Modules;
import brivomex.utils.Ajutor;
import brivomex.xmlrpc.Server;

/**
 * The main window: the open company and the menus that lead to every job.
 */
public class MainFrame extends JFrame {

	/** Creates the window; it shows a company only after Common.openCompany called initialize() */
	public MainFrame() {
		initComponents();
	}

	/**
	 * Creates every menu and item, then wires each item to its action. Most items open a new modal
	 * dialog owned by this frame, so the menus are blocked until that dialog closes. Nothing here
	 * needs an open company.
	 */
	private void initComponents() {
		menuBar = new JMenuBar();
		companyMenu = new JMenu();
		companyDetailsItem = new JMenuItem();
		switchCompanyItem = new JMenuItem();
		backupItem = new JMenuItem();
		restoreItem = new JMenuItem();
		exitItem = new JMenuItem();
		documentsMenu = new JMenu();
		newInvoiceItem = new JMenuItem();
		newEstimateItem = new JMenuItem();
		invoicesItem = new JMenuItem();
		estimatesItem = new JMenuItem();
		catalogueMenu = new JMenu();
		clientsItem = new JMenuItem();
		productsItem = new JMenuItem();
		taxesItem = new JMenuItem();
		settingsMenu = new JMenu();
		emailSettingsItem = new JMenuItem();
		helpMenu = new JMenu();
		tipsItem = new JMenuItem();
		helpItem = new JMenuItem();
		aboutItem = new JMenuItem();

		setTitle("Sleek Bill");
		// Closing the window ends the whole program, like the Exit item; System.exit still runs
		// the shutdown hook that start registers for the server.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setMinimumSize(new Dimension(800, 500));

		companyMenu.setText("Company");
		companyMenu.setName("mCompany"); // NOI18N

		companyDetailsItem.setText("Company details…");
		companyDetailsItem.setName("miCompanyDetails"); // NOI18N
		companyDetailsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Passes the loaded Common.companyDetails, so the dialog edits the current
				// company; start passes null to the same dialog to create a new one.
				new JDialogCreateCompany(MainFrame.this, true, Common.connection, Common.companyDetails).setVisible(true);
			}
		});
		companyMenu.add(companyDetailsItem);

		switchCompanyItem.setText("Switch company…");
		switchCompanyItem.setName("miSwitchCompany"); // NOI18N
		switchCompanyItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogSwitchCompany(MainFrame.this, true).setVisible(true);
			}
		});
		companyMenu.add(switchCompanyItem);
		companyMenu.addSeparator();

		backupItem.setText("Backup…");
		backupItem.setName("miBackup"); // NOI18N
		backupItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				BackupRestore.backup(MainFrame.this);
			}
		});
		companyMenu.add(backupItem);

		restoreItem.setText("Restore…");
		restoreItem.setName("miRestore"); // NOI18N
		restoreItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				BackupRestore.restore(MainFrame.this);
			}
		});
		companyMenu.add(restoreItem);
		companyMenu.addSeparator();

		exitItem.setText("Exit");
		exitItem.setName("miExit"); // NOI18N
		exitItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				System.exit(0);
			}
		});
		companyMenu.add(exitItem);
		menuBar.add(companyMenu);

		documentsMenu.setText("Documents");
		documentsMenu.setName("mDocuments"); // NOI18N

		newInvoiceItem.setText("New invoice…");
		newInvoiceItem.setName("miNewInvoice"); // NOI18N
		newInvoiceItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogIssueInvoice(MainFrame.this, true).setVisible(true);
			}
		});
		documentsMenu.add(newInvoiceItem);

		newEstimateItem.setText("New estimate…");
		newEstimateItem.setName("miNewEstimate"); // NOI18N
		newEstimateItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogIssueEstimate(MainFrame.this, true).setVisible(true);
			}
		});
		documentsMenu.add(newEstimateItem);
		documentsMenu.addSeparator();

		invoicesItem.setText("Invoices…");
		invoicesItem.setName("miInvoices"); // NOI18N
		invoicesItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogInvoicesReport(MainFrame.this, true).setVisible(true);
			}
		});
		documentsMenu.add(invoicesItem);

		estimatesItem.setText("Estimates…");
		estimatesItem.setName("miEstimates"); // NOI18N
		estimatesItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogEstimatesReport(MainFrame.this, true).setVisible(true);
			}
		});
		documentsMenu.add(estimatesItem);
		menuBar.add(documentsMenu);

		catalogueMenu.setText("Catalogue");
		catalogueMenu.setName("mCatalogue"); // NOI18N

		clientsItem.setText("Clients…");
		clientsItem.setName("miClients"); // NOI18N
		clientsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogClientsReport(MainFrame.this, true).setVisible(true);
			}
		});
		catalogueMenu.add(clientsItem);

		productsItem.setText("Products & services…");
		productsItem.setName("miProducts"); // NOI18N
		productsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogProductsReport(MainFrame.this, true).setVisible(true);
			}
		});
		catalogueMenu.add(productsItem);

		taxesItem.setText("Taxes…");
		taxesItem.setName("miTaxes"); // NOI18N
		taxesItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogTaxes(MainFrame.this, true).setVisible(true);
			}
		});
		catalogueMenu.add(taxesItem);
		menuBar.add(catalogueMenu);

		settingsMenu.setText("Settings");
		settingsMenu.setName("mSettings"); // NOI18N

		emailSettingsItem.setText("E-mail settings…");
		emailSettingsItem.setName("miEmailSettings"); // NOI18N
		emailSettingsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogConfigEmail(MainFrame.this, true).setVisible(true);
			}
		});
		settingsMenu.add(emailSettingsItem);
		menuBar.add(settingsMenu);

		helpMenu.setText("Help");
		helpMenu.setName("mHelp"); // NOI18N

		tipsItem.setText("Tips…");
		tipsItem.setName("miTips"); // NOI18N
		tipsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new JDialogTips(MainFrame.this, true).setVisible(true);
			}
		});
		helpMenu.add(tipsItem);

		helpItem.setText("Help");
		helpItem.setName("miHelp"); // NOI18N
		helpItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Ajutor.openHelpIndex(Ajutor.INDEX_PAGE);
			}
		});
		helpMenu.add(helpItem);

		aboutItem.setText("About…");
		aboutItem.setName("miAbout"); // NOI18N
		aboutItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Unlike the company details item, this passes the selected Company rather than
				// Common.companyDetails.
				new JDialogAbout(MainFrame.this, true, Common.getSelectedCompany(), Common.connection).setVisible(true);
			}
		});
		helpMenu.add(aboutItem);
		menuBar.add(helpMenu);

		setJMenuBar(menuBar);
	}

	/** builds the window of the company that has just been opened */
	public void initialize() {
		JPanel companyPanel = new JPanel(new GridBagLayout());
		// Uses the name in Common.companyDetails when it has been loaded, otherwise the selected
		// company's name.
		JLabel companyLabel = new JLabel(Common.companyDetails != null ? Common.companyDetails.getName() : Common.getSelectedCompany().getName());
		companyLabel.setFont(companyLabel.getFont().deriveFont(24f));
		companyLabel.setName("lCompany"); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(40, 20, 40, 20);
		companyPanel.add(companyLabel, gridBagConstraints);
		JPMainPane mainPane = new JPMainPane(companyPanel);
		mainPane.setText("<html>Use the menus above to issue invoices and estimates, to keep your clients, products and taxes, and to see your reports.</html>");
		setContentPane(mainPane);
		// pack must run before setLocationRelativeTo(null), which centres the frame on the screen
		// using its current size; each call replaces the whole content pane.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Starts the program: opens the default database, finds the companies, opens the last one (or creates the first),
	 * shows the main window and the licence notice.
	 */
	public static void main(String args[]) {
		/* Set the Nimbus look and feel */
		try {
			// Nimbus is used only if it is installed; otherwise the default look and feel stays.
			// Any failure while setting it is logged and startup goes on.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(MainFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}

		// Startup runs on the event thread because it builds and shows Swing dialogs. Any
		// exception it throws is printed and shown in an error dialog, and then the program ends.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					start();
				} catch (Exception ex) {
					ex.printStackTrace();
					new JDialogError(Common.mainFrame, ex).setVisible(true);
					System.exit(0);
				}
			}
		});
	}

	static void start() throws Exception {
		// The __default__ company is opened first, with no folders and both options false. The
		// steps below then use Common.connection, Common.properties and Common.config before a
		// real company is chosen.
		Common.openCompanyWithOptions(new Company("__default__", "", "", false, 0, new Modules(0), 0), false, false);

		// listFiles returns null when companiesDir is missing or unreadable, so the check skips
		// the scan. A folder counts only when it holds dbfile/brivomex.db; its name becomes the
		// company name, and its logos subfolder holds the logos.
		File[] folders = new File(Common.companiesDir).listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (new File(folder, "dbfile/brivomex.db").exists()) {
					Common.companies.add(new Company(folder.getName(), folder.getPath(), folder.getPath() + "/logos", false, 0, new Modules(0), 0));
				}
			}
		}

		Company company = null;
		// The remembered company is found by exact name. The loop does not stop at a match, so
		// with repeated names the last one wins, and a missing property matches nothing.
		for (Company c : Common.companies) {
			if (c.getName().equals(Common.properties.getProperty("company"))) {
				company = c;
			}
		}
		// With no companies found, the create dialog is shown in back mode again and again until
		// it returns a company. That company then becomes the one opened below.
		while (Common.companies.isEmpty()) {
			JDialogCreateCompany dialog = new JDialogCreateCompany(Common.mainFrame, true, Common.connection, null);
			dialog.enableBackMode();
			dialog.setVisible(true);
			company = dialog.getCreatedCompany();
			if (company != null) {
				Common.companies.add(company);
			}
		}
		// Companies A and B with no remembered name make the user choose; a remembered B opens B;
		// a single company A opens A with or without a remembered name. After the choice dialog, a
		// selected company outside the list ends the program.
		if (company == null && Common.companies.size() > 1) {
			// Select opens the chosen company; closing the choice ends the program
			new JDialogSwitchCompany(Common.mainFrame, true).setVisible(true);
			if (!Common.companies.contains(Common.getSelectedCompany())) {
				System.exit(0);
			}
		} else {
			openCompany(company != null ? company : Common.companies.get(0));
		}

		// The update check runs on its own thread so that startup is not held up by it. Its
		// message goes back to the event thread through invokeLater, because Swing components must
		// be used from there.
		new Thread(new Runnable() {
			public void run() {
				try {
					Common.checkForUpdates(Common.companies);
					System.out.println("Update check: INSTALLER " + (Common.installerUpdate.isEmpty() ? "ok" : Common.installerUpdate) + ", PATCH "
							+ (Common.patchUpdate.isEmpty() ? "ok" : Common.patchUpdate) + ", DATE " + Common.isoDateTimeFormat.format(Common.serverDate));
					// Joining the two results with a space and trimming gives, for example, "x"
					// when only the installer has an update. It gives an empty string when neither
					// has one, and then no message is shown.
					final String update = (Common.installerUpdate + " " + Common.patchUpdate).trim();
					if (!update.isEmpty()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Messages.showSuccessMessage(Common.mainFrame, "A newer version of Sleek Bill is available: " + update, "Update");
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, "update check").start();
		// When this copy acts as server, the server is started and a shutdown hook stops it at
		// exit. A failure to start is only printed, and the program continues without it.
		if (Common.isServer()) {
			try {
				Server.start();
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						try {
							Server.stop();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Tips appear at startup only when the "tips" setting is exactly "true"; a missing setting
		// shows none.
		if ("true".equals(Common.config.getValue("tips"))) {
			new JDialogTips(Common.mainFrame, true).setVisible(true);
		}
	}

	/** opens the company in the main window, then its licence notice, before the user works */
	public static void openCompany(Company company) throws Exception {
		// The company is opened through Common before the frame is shown, so the window appears
		// with that company already loaded.
		Common.openCompany(company);
		Common.mainFrame.setVisible(true);

		// A status of -1 skips the licence notice. Any other status is passed to the modal
		// JDialogTrial together with the invoice counter, and the method waits here until that
		// dialog closes.
		int status = Common.getLicenseStatus(Common.connection, company.getName());
		if (status != -1) {
			new JDialogTrial(Common.mainFrame, true, company, Common.connection, status, Common.getInvoiceCounter(Common.connection)).setVisible(true);
		}
	}

	// Variables declaration
	private JMenuBar menuBar;
	private JMenu companyMenu;
	private JMenuItem companyDetailsItem;
	private JMenuItem switchCompanyItem;
	private JMenuItem backupItem;
	private JMenuItem restoreItem;
	private JMenuItem exitItem;
	private JMenu documentsMenu;
	private JMenuItem newInvoiceItem;
	private JMenuItem newEstimateItem;
	private JMenuItem invoicesItem;
	private JMenuItem estimatesItem;
	private JMenu catalogueMenu;
	private JMenuItem clientsItem;
	private JMenuItem productsItem;
	private JMenuItem taxesItem;
	private JMenu settingsMenu;
	private JMenuItem emailSettingsItem;
	private JMenu helpMenu;
	private JMenuItem tipsItem;
	private JMenuItem helpItem;
	private JMenuItem aboutItem;
	// End of variables declaration
}
