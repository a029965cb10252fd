/*
 * Drives the backup and restore commands through their file choosers and message boxes, with the
 * test thread answering each modal box. One test backs up a company and restores it; one restores
 * a hand-made zip that has a file at its top level; one restores a zip that holds no company
 * database. The restores go into a separate companies folder under reports/, so the company
 * newCompany created is not in the way, and each such test puts Common.companiesDir back in
 * finally.
 */
package brivomex.frames.BackupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.Invoice;

public class BackupRestoreTest extends TestSupport {

	@Test
	public void backupThenRestoreIntoAnEmptyCompaniesFolderGivesTheSameInvoices() throws Exception {
		newCompany("Backup Co");
		for (String number : new String[] { "1", "2" }) {
			Invoice invoice = new Invoice();
			invoice.setNumber(number);
			invoice.setIssueDate(new Date());
			invoice.setClientName("Buyer " + number);
			// The string number + "0.00" gives totals of 10.00 and 20.00 for invoices 1 and 2; the
			// restored invoice 2 is checked against 20.00.
			invoice.setTotalAll(new BigDecimal(number + "0.00"));
			invoice.insert();
		}
		File sbf = new File("reports/Backup Co_backup.sbf").getAbsoluteFile();
		choose("Backup", sbf, new Runnable() {
			public void run() {
				BackupRestore.backup(null);
			}
		});
		// The confirmation after the backup names the written file; answering OK closes it and
		// lets backup return.
		assertTrue(answerMessage("OK").contains(sbf.getPath()));
		assertTrue(sbf.length() > 0);
		assertEquals(1, Common.getNumberOfDaysSinceLastSave());

		String companiesDir = Common.companiesDir;
		// Into the original folder the restore would meet the existing Backup Co; a separate
		// folder lets the first restore go through, and the second one then tests the refusal.
		Common.companiesDir = "./reports/companies-restored/"; // reports/ is emptied before each run
		try {
			choose("Restore", sbf, new Runnable() {
				public void run() {
					BackupRestore.restore(null);
				}
			});
			// Answering Yes leads to the restored company being opened, which shows its trial
			// notice; the current connection then points into the restored folder.
			answerMessage("Yes");
			click(find(waitForDialog("Information"), "bContinue")); // the restored company's trial notice
			assertEquals("Backup Co", Common.companies.lastElement().getName());
			assertTrue(Common.connection.getConnection().getUrl().endsWith("companies-restored/Backup Co/dbfile/brivomex.db"));
			assertEquals(2, Invoice.countAll(Common.connection));
			assertEquals(new BigDecimal("20.00"), Invoice.findByNumber(Common.connection.getConnection(), "2").getTotalAll());

			// the same file again: the company exists and is refused
			choose("Restore", sbf, new Runnable() {
				public void run() {
					BackupRestore.restore(null);
				}
			});
			// The second restore of the same file is refused, because the restored folder now
			// holds the company.
			assertEquals("Company Backup Co already exists!", answerMessage("OK"));
		} finally {
			// The restored company is taken off the list, so later tests see only their own
			// companies.
			Common.companies.remove(Common.companies.lastElement());
			Common.companiesDir = companiesDir;
		}
	}

	@Test
	public void aBackupWithAFileAtTopLevelIsRestored() throws Exception {
		newCompany("Top Level Co");
		File sbf = new File("reports/top-level.sbf").getAbsoluteFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sbf));
		// The database sits under the company's folder, while readme.txt sits at the zip's top
		// level; after the restore it is found inside the company's folder.
		zip.putNextEntry(new ZipEntry("Top Level Co/dbfile/brivomex.db"));
		// Common.dbFilePath is the database of the company newCompany has just opened, so the zip
		// carries a real, upgraded database.
		zip.write(java.nio.file.Files.readAllBytes(new File(Common.dbFilePath).toPath()));
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write("made by hand".getBytes());
		zip.close();
		String companiesDir = Common.companiesDir;
		Common.companiesDir = "./reports/companies-top-level/";
		try {
			choose("Restore", sbf, new Runnable() {
				public void run() {
					BackupRestore.restore(null);
				}
			});
			// Answering No to the closing message still leaves the restore done, as its text says.
			assertTrue(answerMessage("No").contains("was restored"));
			assertTrue(new File("reports/companies-top-level/Top Level Co/dbfile/brivomex.db").length() > 0);
			assertTrue(new File("reports/companies-top-level/Top Level Co/readme.txt").exists());
			Common.companies.remove(Common.companies.lastElement());
		} finally {
			Common.companiesDir = companiesDir;
		}
	}

	@Test
	public void aFileWithoutCompanyDatabaseIsRefused() throws Exception {
		newCompany("No Database Co");
		File notes = new File("reports/notes.sbf").getAbsoluteFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(notes));
		// The only entry is a text file under notes/, with no dbfile database at any path.
		zip.putNextEntry(new ZipEntry("notes/readme.txt"));
		zip.write("no database here".getBytes());
		zip.close();
		choose("Restore", notes, new Runnable() {
			public void run() {
				BackupRestore.restore(null);
			}
		});
		assertEquals("This file holds no company database.", answerMessage("OK"));
	}

	/** runs the job, then picks file in its file chooser */
	private static void choose(String title, final File file, Runnable job) throws Exception {
		// invokeLater, because the job opens a modal chooser and would block the test thread; the
		// test then waits for the dialog with that title and finds the chooser named "fc" plus the
		// title.
		javax.swing.SwingUtilities.invokeLater(job);
		final JFileChooser chooser = find(waitForDialog(title), "fc" + title);
		edt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				// approveSelection closes the chooser as the approve button does, so the waiting
				// job goes on with the chosen file.
				chooser.approveSelection();
			}
		});
	}
}
