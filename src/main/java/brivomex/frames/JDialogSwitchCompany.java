/*
 * Dialog that lists every company in Common.companies as a clickable tile and lets the user open
 * one or create a new one. For each company the constructor opens a short-lived database
 * connection to read the logo of its latest details. It then builds a display-only Company for the
 * tile and wires the tile to open the original entry. Opening disposes this dialog and hands the
 * company to MainFrame.openCompany. Creating connects to the __default__ database, runs
 * JDialogCreateCompany modally, then adds and opens any company it returns. Failures on either
 * path show JDialogError.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.Company;
import brivomex.beans.CompanyDetails;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.swingutils.JPanelFirma;
import brivomex.util.Modules;
import brivomex.util.SBSwingUtils;

/**
 * Lists the companies, one tile each (the open one marked active); Select opens a company, New company creates one.
 */
public class JDialogSwitchCompany extends JDialog {

	/** Creates new form JDialogSwitchCompany */
	public JDialogSwitchCompany(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		for (final Company company : Common.companies) {
			// the tile shows the logo file of the company's details and marks the company that is open
			String logo = null;
			// The connection is closed in finally whether or not the lookup succeeds; a failed
			// lookup only leaves the logo null, and the tile is still shown.
			JdbcConnectionSource cs = null;
			try {
				cs = DBConnection.createConnection(Common.dbServer, company.getName());
				CompanyDetails details = CompanyDetails.findLatest(cs);
				logo = details != null ? details.getLogo() : null;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cs != null) {
					cs.closeQuietly();
				}
			}
			// The tile gets its own Company built for display, with an empty logo path when there
			// is no logo file. Its active flag is set when its name matches the open company. The
			// listener below still opens the loop's original company object.
			Company tile = new Company(company.getName(), Common.companiesDir + company.getName(), logo == null || logo.isEmpty() ? "" : company.getLogoPath() + "/" + logo,
					company.getName().equals(Common.getSelectedCompany().getName()), 0, new Modules(0), 0);
			companiesPanel.add(new JPanelFirma(tile, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					open(company);
				}
			}));
		}
		pack();
		setLocationRelativeTo(parent);
		SBSwingUtils.configureDialog(this);
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {
		companiesPanel = new JPanel();
		scrollPane = new JScrollPane();
		buttonPanel = new JPanel();
		newCompanyButton = new JButton();
		cancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Switch company");
		getContentPane().setLayout(new GridBagLayout());

		// Tiles stack vertically inside a scroll pane with a fixed preferred size, so a long list
		// scrolls instead of enlarging the dialog.
		companiesPanel.setLayout(new BoxLayout(companiesPanel, BoxLayout.Y_AXIS));
		companiesPanel.setName("pCompanies"); // NOI18N
		scrollPane.setViewportView(companiesPanel);
		scrollPane.setPreferredSize(new Dimension(470, 380));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(10, 10, 5, 10);
		getContentPane().add(scrollPane, gridBagConstraints);

		buttonPanel.setBackground(new Color(246, 246, 246));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));

		newCompanyButton.setText("New company");
		newCompanyButton.setName("bNewCompany"); // NOI18N
		// The icon path is relative and is resolved against the process working directory.
		newCompanyButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
		newCompanyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createCompany(evt);
			}
		});
		buttonPanel.add(newCompanyButton);

		cancelButton.setText("Cancel");
		cancelButton.setName("bCancel"); // NOI18N
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(buttonPanel, gridBagConstraints);

		pack();
	}

	private void open(Company company) {
		// This dialog is disposed before the company opens, so it does not stay on screen while
		// MainFrame switches.
		dispose();
		try {
			MainFrame.openCompany(company);
		} catch (Exception ex) {
			ex.printStackTrace();
			new JDialogError(this, ex).setVisible(true);
		}
	}

	/** the company form works on the default database, whose copy becomes the new company's database */
	private void createCompany(ActionEvent evt) {
		try {
			// Connects to the database named __default__ and wraps the connection for the creation
			// dialog.
			SBConnection defaultConnection = new SBConnection(DBConnection.createConnection(Common.dbServer, "__default__"));
			// The owner is the Frame passed to the constructor, so the cast holds.
			JDialogCreateCompany dialog = new JDialogCreateCompany((Frame) getOwner(), true, defaultConnection, null);
			dialog.setVisible(true);
			// Closed once the modal creation dialog returns, before any new company is opened.
			defaultConnection.getConnection().close();
			if (dialog.getCreatedCompany() != null) {
				// Adding the new company to Common.companies makes it appear in later lists before
				// it is opened.
				Common.companies.add(dialog.getCreatedCompany());
				open(dialog.getCreatedCompany());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new JDialogError(this, ex).setVisible(true);
		}
	}

	// Variables declaration
	private JButton cancelButton;
	private JButton newCompanyButton;
	private JPanel buttonPanel;
	private JPanel companiesPanel;
	private JScrollPane scrollPane;
	// End of variables declaration
}
