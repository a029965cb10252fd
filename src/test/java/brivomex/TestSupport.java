package brivomex;

import java.io.File;
import java.util.Calendar;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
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

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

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
		SBConnection conn = new SBConnection(DBConnection.createConnection(Common.dbServer, name));
		Updates.upgradeSchema(conn, company);
		CompanyDetails details = new CompanyDetails();
		details.setName(name);
		details.setCity("Springfield");
		details.setCurrency(Currency.findByName(conn.getConnection(), "United States dollar"));
		CompanyDetails.save(conn.getConnection(), details);
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DAY_OF_YEAR, 100);
		Common.saveLicense(conn, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(), expiry.getTime(), "0", "0", "3");
		conn.getConnection().close();
		Common.openCompanyWithOptions(company, false, false);
		return company;
	}
}
