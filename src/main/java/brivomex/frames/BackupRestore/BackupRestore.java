package brivomex.frames.BackupRestore;

import java.awt.Component;
import java.io.File;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.Ziper;
import brivomex.frames.MainFrame;
import brivomex.util.Modules;

/**
 * Backups of the open company's folder (.sbf, a zip made by Ziper) and their restore as a company.
 */
public class BackupRestore {

	/**
	 * Backups made with a version tag go here, outside the company folder that gets zipped.
	 */
	public static final String backupsDir = Common.reportsDir + "backups/";

	/** Backup…: saves the open company as "<company>_<date>.sbf" where the user chooses and records last_backup */
	public static void backup(Component parent) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setName("fcBackup"); // NOI18N
		fileChooser.setDialogTitle("Backup");
		// Suggested name: the company name, an underscore, today's date in Common.isoDateFormat,
		// then ".sbf".
		fileChooser.setSelectedFile(new File(Common.getSelectedCompany().getName() + "_" + Common.isoDateFormat.format(new Date()) + ".sbf"));
		if (fileChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		// Overwriting needs an explicit Yes. Closing the prompt also cancels the backup.
		if (file.exists() && Messages.askConfirmation(parent, "The file already exists. Would you like to overwrite?", "Backup") != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			saveBackup(file);
			// Written only after saveBackup returns, so a failed backup keeps the previous
			// last_backup. The value is epoch milliseconds.
			Common.config.setValue("last_backup", String.valueOf(System.currentTimeMillis()));
			Messages.showSuccessMessage(parent, "The backup was saved in " + file.getPath(), "Backup");
		} catch (Exception ex) {
			ex.printStackTrace();
			Messages.showErrorMessage(parent, "The backup could not be saved: " + ex.getMessage(), "Backup");
		}
	}

	/** zips the open company's folder before a schema upgrade; a failure is only logged */
	public static void saveVersionedBackup(String versionTag) {
		try {
			// Creates the backups folder on first use. Any failure here or in zipping ends up in
			// the catch and is only printed.
			new File(backupsDir).mkdirs();
			// Named after the company folder and the tag, for example folder "shop" with tag "v2"
			// gives "shop_v2.sbf".
			saveBackup(new File(backupsDir + new File(Common.userDataDir).getName() + "_" + versionTag + ".sbf"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** zips the open company's folder into the file */
	public static void saveBackup(File file) throws Exception {
		Ziper.zipFolder(Common.userDataDir, file);
	}

	/** Restore…: extracts a chosen .sbf as a company under the companies folder, adds it to the list and offers to open it */
	public static void restore(Component parent) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setName("fcRestore"); // NOI18N
		fileChooser.setDialogTitle("Restore");
		fileChooser.setFileFilter(new FileNameExtensionFilter("Sleek Bill backups (*.sbf)", "sbf"));
		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			ZipFile zip = new ZipFile(fileChooser.getSelectedFile());
			String name = Common.importCompanyFromZip(zip);
			// A missing name, or one that already has a folder, stops the restore before
			// extraction. An existing company folder is never written into.
			if (name == null || name.isEmpty() || new File(Common.companiesDir + name).exists()) {
				zip.close();
				Messages.showErrorMessage(parent, name == null || name.isEmpty() ? "This file holds no company database."
						: String.format(Common.companyExistsMessage, name), "Restore");
				return;
			}
			String folder = Common.companiesDir + name + "/";
			Ziper.extractUserdata(zip, folder);
			Company company = new Company(name, new File(folder).getPath(), folder + "logos", false, 0, new Modules(0), 0);
			// The company is added before the prompt, so it stays listed even if the user chooses
			// not to open it.
			Common.companies.add(company);
			if (Messages.askConfirmation(parent, "The company " + name + " was restored. Open it now?", "Restore") == JOptionPane.YES_OPTION) {
				MainFrame.openCompany(company);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Messages.showErrorMessage(parent, "The backup could not be restored: " + ex.getMessage(), "Restore");
		}
	}
}
