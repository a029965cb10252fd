/*
 * Holds the application's process-wide state in static fields (loaded properties, configuration,
 * the selected company, its shared database connection and the per-company folder paths) and the
 * helpers that read or change it. openCompanyWithOptions closes the current connection, opens one
 * for the chosen company and repoints the path fields, so code that reads those fields afterwards
 * sees the new company. License data lives encrypted in row 1 of the FacturiStornateEntity table:
 * saveLicense writes it, getLicenseStatus and getLicenseExpiry decode it, and checkForUpdates
 * posts each company's status to an update service and stores the reply. Static fields initialise
 * in declaration order, so properties and config are loaded before the version fields that read
 * them.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Invoice;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.FacturiStornateEntity;
import brivomex.frames.MainFrame;
import brivomex.systray.SysTray;
import brivomex.util.LastVersion;
import brivomex.util.Modules;
import brivomex.utils.SBDesktop;

/**
 * Implementing SBConstants lets names not declared here, such as isWindows, reportsDir,
 * isoDateFormat, isoDateTimeFormat and cutoffDate, be used unqualified.
 */
public class Common implements SBConstants
{

	/**
	 * Loaded during class initialisation; on any read failure loadProperties yields an empty
	 * Properties, and reference below still falls back to its default.
	 */
	public static Properties		properties				= Common.loadProperties();
	public static Config			config					= new Config();
	/**
	 * Parsed from the config "version" value while the class loads; a missing or non-numeric value
	 * makes parseInt throw, so the class fails to initialise.
	 */
	public static final int			majorVersion			= Integer.parseInt(config.getValue("version"));
	public static final String		fullVersion				= majorVersion + ".1.4.3";
	public static final String		reference				= properties.getProperty("rf", "generic");
	public static String			registryKey;
	public static String			selectedPath			= null;
	public static final int			MODE_ONE				= 1;
	public static final int			MODE_TWO				= 2;

	public static final String		companyExistsMessage	= "Company %1s already exists!";
	public static final String		createErrorMessage		= "Eroare creare company!";

	/**
	 * These match the literal codes getLicenseStatus returns for an expired license, a data year
	 * later than the application year, and a licensing error.
	 */
	public static final int			EXPIRED_ERROR_CODE		= 23833;
	public static final int			FUTURE_YEAR_ERROR_CODE	= 56842;
	public static final int			LICENSE_ERROR_CODE		= 66842;

	public static String			testDbPath				= "./test/test.db";

	/**
	 * On macOS company folders live under the user's Library folder; on other systems they are
	 * relative to the working directory.
	 */
	public static String			companiesDir			= (System.getProperty("os.name").toLowerCase().indexOf(
																	"mac") >= 0 ? System.getProperty("user.home") + "/Library/" + "BrivoMex/companies/"
																	: "./companies/");
	public static String			userDataDir				= "./userdata/";
	/**
	 * Defaults under ./userdata; openCompanyWithOptions reassigns all these path fields whenever a
	 * company is opened.
	 */
	public static String			dbFilePath				= userDataDir + "dbfile/brivomex.db";
	public static String			logosDir				= userDataDir + "logos/";
	public static String			backgroundsDir			= userDataDir + "backgrounds/";
	public static String			stampsDir				= userDataDir + "stamps/";

	public static String			invoicesDir				= userDataDir + "invoices/";
	public static String			quotesDir				= userDataDir + "proforme/";
	/**
	 * Empty until importCompanyFromZip sets it to the system temp folder and then to the extracted
	 * database file path.
	 */
	public static String			tempDir					= "";

	/**
	 * The run of M letters yields the full month name, formatted in the US locale regardless of
	 * the machine's locale.
	 */
	public static DateFormat		longDateFormat			= new SimpleDateFormat("MMMMMMMMMM dd, yyyy", Locale.US);
	public static Vector<Company>	companies				= new Vector<Company>();
	public static MainFrame			mainFrame				= new MainFrame();
	/**
	 * Placeholder with an empty name until a company is opened.
	 */
	public static Company			selectedCompany			= new Company("", "", "", false, 0, new Modules(0), 0);
	public static SBConnection		connection				= new SBConnection();
	public static Version			versionInfo				= new Version(1);
	public static String			dbServer				= "server";

	/**
	 * Set by checkForUpdates; while it stays false, hasHelpFiles can still report help files.
	 */
	private static boolean			updateChecked			= false;
	/**
	 * Read through isServer and isClient; server mode creates database folders, copies the
	 * template database and upgrades schemas.
	 */
	public static boolean			serverMode				= true;
	public static SysTray			sysTray;
	public static int				defaultLimit			= 2;
	public static String			installerUpdate			= "";
	public static String			patchUpdate				= "";
	public static Date				serverDate				= new Date();

	/**
	 * passwordEncrypter is rebuilt on every getPasswordEncrypter call, while secretEncrypter is
	 * built once by getEncrypter and reused.
	 */
	private static DesEncrypter		passwordEncrypter		= null;
	private static DesEncrypter		secretEncrypter			= null;

	public static LastVersion		lastVersion				= new LastVersion();

	public static final String		htmlStart				= "<html><div style=\"font-family:Verdana;font-size:13;\">";
	public static final String		htmlEnd					= "</div></html>";
	public static final String		highlightStart			= "<span style=\"color:#FF7F2A; font-weight:bold;\">";
	public static final String		highlightEnd			= "</span>";

	public static final String		smallDivStart			= "<div style=\"font-size:11px;\">";
	public static final String		smallDivEnd				= "</div>";
	public static CompanyDetails	companyDetails			= null;

	private static boolean			testCompany				= false;

	public static Tax				tax;

	public static MainFrame getMainFrame()
	{
		// Recreates the frame only if the field was set to null; otherwise the instance built at
		// class load is returned.
		if (mainFrame == null)
		{
			mainFrame = new MainFrame();
		}
		return mainFrame;
	}

	public static long getInstallationTime()
	{
		// On non-Windows systems no registry exists, so the current time is returned instead.
		if (isWindows)
		{
			try
			{
				// Runs reg query for the value named int under registryKey and scans the output
				// for the first line that mentions it.
				Process process = Runtime.getRuntime().exec("reg query " + registryKey + " /v int");
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = "";
				while ((line = br.readLine()) != null)
				{
					if (line.indexOf("int") < 0)
					{
						continue;
					}

					// Takes the first run of digits in that line; if there is none, parseLong
					// fails and the outer catch falls back to the current time.
					final Pattern pattern = Pattern.compile("\\d{1,}");
					final Matcher matcher = pattern.matcher(line);
					if (matcher.find())
					{
						line = matcher.group();
					}
					try
					{
						br.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
					return Long.parseLong(line);
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// Reached when not on Windows, when no output line mentions int, or after any exception.
		return System.currentTimeMillis();
	}

	public static Company getSelectedCompany()
	{
		return selectedCompany;
	}

	public static void setSelectedCompany(Company company)
	{
		selectedCompany = company;
	}

	public static boolean isTestCompany()
	{
		return testCompany;
	}

	public static void setTestCompany(boolean testCompany)
	{
		Common.testCompany = testCompany;
	}

	public static String getCompanyDbPath(String firma)
	{
		// Example: firma "Acme" gives companiesDir + "Acme/dbfile/brivomex.db", the same layout
		// createCompany builds.
		return companiesDir + firma + "/" + "dbfile/" + "brivomex.db";
	}

	public static String getTestCompanyDbPath(String firma)
	{
		return "./test_company/" + firma + "/" + "dbfile/" + "brivomex.db";
	}

	public static String getYearDB()
	{
		return "version.getYear()";
	}

	public static Company createCompany(String name) throws Exception
	{
		File dir = new File(companiesDir + name);

		// An existing database file, not just an existing folder, is what makes the name count as
		// taken.
		if (new File(companiesDir + name + "/dbfile/" + "brivomex.db").exists())
		{
			throw new Exception(String.format(companyExistsMessage, name));
		}
		// mkdirs creates the company folder and any missing parents first, because the later mkdir
		// calls create only one level each.
		dir.mkdirs();
		String firmaPath = companiesDir + name + "/";
		String logos = firmaPath + "logos";
		String bgs = firmaPath + "backgrounds";
		String stamps = firmaPath + "stamps";
		String db = firmaPath + "dbfile";

		new File(logos).mkdir();
		new File(bgs).mkdir();
		new File(stamps).mkdir();

		// In client mode no database folder or file is created locally.
		if (isServer())
		{
			new File(db).mkdir();
		}

		try
		{
			if (isServer())
			{
				// Each new company starts from a copy of the template database in
				// ./userdata/dbfile.
				copyFile(new File("./userdata/dbfile/brivomex.db"), new File(db + "/" + "brivomex.db"));
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			// Folders already created are left in place when the copy fails.
			throw new Exception(createErrorMessage);
		}
		return new Company(name, dir.getPath(), logos, false, 0, new Modules(0), 0);
	}

	public static Properties loadProperties()
	{
		FileInputStream fis = null;
		try
		{
			Properties props = new Properties();
			// The file is resolved against the process working directory.
			File file = new File("./sb.properties");
			fis = new FileInputStream(file);
			props.load(fis);
			// Guarantees an "rf" entry so reference reads a value even when the file omits it.
			if (!props.containsKey("rf"))
			{
				props.setProperty("rf", "generic");
			}
			return props;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		// Reached only after a failure; the empty result has no "rf" key.
		return new Properties();
	}

	public static void saveProperties()
	{
		FileOutputStream fos = null;
		try
		{
			File file = new File("./sb.properties");
			fos = new FileOutputStream(file);
			// Overwrites the whole file with every current property, including the company name
			// set by openCompanyWithOptions.
			properties.store(fos, "");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public static boolean isServer()
	{
		return serverMode;
	}

	public static boolean isClient()
	{
		return !serverMode;
	}

	public static void openCompany(Company company) throws SQLException
	{
		openCompanyWithOptions(company, false, true);
	}

	public static void openCompanyWithOptions(Company company, boolean test, boolean init) throws SQLException
	{
		String name = company.getName();

		// testCompany is only ever set to true here, so it stays true after switching to another
		// company until setTestCompany(false) is called.
		if (name.equals("Sleek Bill Test Database"))
		{
			Common.testCompany = true;
		}
		Common.setSelectedCompany(company);
		// The previous connection is closed before the shared one is replaced, so holders of the
		// old JdbcConnectionSource must not keep using it.
		if (connection.getConnection() != null)
		{
			connection.getConnection().close();
		}
		// A test open passes an empty server string instead of dbServer.
		connection.setConnection(DBConnection.createConnection(test ? "" : Common.dbServer, name));
		if (name != null && !"".equals(name) && !"__default__".equals(name))
		{
			File dir = new File((test ? "./test_company/" : companiesDir) + name);
			// In server mode a missing company folder ends the call here, with selectedCompany and
			// the connection already switched but the path fields left unchanged.
			if (!dir.exists() && Common.isServer())
			{
				return;
			}
			Common.userDataDir = (test ? "./test_company/" : companiesDir) + name + "/";
			Common.logosDir = userDataDir + "logos/";
			Common.backgroundsDir = userDataDir + "backgrounds/";
			Common.stampsDir = userDataDir + "stamps/";
			Common.dbFilePath = userDataDir + "dbfile/" + "brivomex.db";

			// Invoices and quotes go under reportsDir, outside the company folder, while logos,
			// backgrounds and stamps stay inside it.
			Common.invoicesDir = reportsDir + name + "/invoices/";
			Common.quotesDir = reportsDir + name + "/quotes/";

			if (!new File(Common.logosDir).isDirectory())
			{
				new File(Common.logosDir).mkdirs();
			}
			if (!new File(Common.backgroundsDir).isDirectory())
			{
				new File(Common.backgroundsDir).mkdirs();
			}
			if (!new File(Common.stampsDir).isDirectory())
			{
				new File(Common.stampsDir).mkdirs();
			}

			if (!new File(Common.invoicesDir).isDirectory())
			{
				new File(Common.invoicesDir).mkdirs();
			}
			if (!new File(Common.quotesDir).isDirectory())
			{
				new File(Common.quotesDir).mkdirs();
			}
			// Stored so that saveProperties below persists the last opened company.
			Common.properties.setProperty("company", name);

			if (Common.isServer())
			{
				// The schema is upgraded before the tax and company-details queries below, so they
				// run against the upgraded tables.
				Updates.upgradeSchema(Common.connection, company);
			}

			try
			{
				// If this lookup fails, Common.tax keeps the value from the previously opened
				// company.
				Common.tax = new Tax(Tax.findNoneTax(connection.getConnection()));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			saveProperties();
			// Config is rebuilt after the paths change, replacing the instance created at class
			// load.
			Common.config = new Config();

			Common.mainFrame.setTitle("Sleek Bill 2013 " + fullVersion.substring(fullVersion.indexOf(".") + 1) + " - " + company.getName());
			try
			{
				Common.companyDetails = CompanyDetails.findLatest(connection.getConnection());
				if (Common.companyDetails != null)
				{
					Common.mainFrame.setTitle("Sleek Bill 2013 " + fullVersion.substring(fullVersion.indexOf(".") + 1) + " - "
							+ Common.companyDetails.getName());
				}
			}
			catch (SBDaoException ex)
			{
				ex.printStackTrace();
			}

			// Passing init as false switches the company without rebuilding the main frame.
			if (init)
			{
				Common.mainFrame.initialize();
			}
		}
		else
		{
			// An empty or "__default__" name resets every path to the shared ./userdata folders;
			// unlike the named-company branch, no folders are created here.
			userDataDir = "./userdata/";
			Common.logosDir = userDataDir + "logos/";
			Common.backgroundsDir = userDataDir + "backgrounds/";
			Common.stampsDir = userDataDir + "stamps/";
			Common.dbFilePath = userDataDir + "dbfile/" + "brivomex.db";
			Common.invoicesDir = userDataDir + "invoices/";
			Common.quotesDir = userDataDir + "quotes/";
			if (Common.isServer())
			{
				Updates.upgradeSchema(Common.connection, company);
			}
		}

	}

	public static String sanitizeFileName(String string)
	{
		// Each replace is literal, not a regex; for example "a/b:c" becomes "a-b-c".
		return string.replace("\\.", "-").replace("/", "-").replace("\\", "-").replace("<", "-").replace(">", "-").replace("*", "-")
				.replace("|", "-").replace("?", "-").replace(":", "-").replace("\"", "-");
	}

	public static String toWindowsPath(String string)
	{
		return string.replace("/", "\\");
	}

	public static void setRezPePagina(int value)
	{
		// Stored as text under page_results; getRezPerPagina parses it back and throws if the
		// value is missing or not numeric.
		config.setValue("page_results", value + "");
	}

	public static int getRezPerPagina()
	{
		return Integer.parseInt(config.getValue("page_results"));
	}

	public static String getVersion()
	{
		// Everything before the first dot, i.e. the major version.
		return fullVersion.substring(0, fullVersion.indexOf("."));
	}

	public static String getVersionNr()
	{
		String str = fullVersion;
		return str != null ? str.substring(str.indexOf(".") + 1, str.lastIndexOf(".")) : "";
	}

	public static String getVersionMinor()
	{
		try
		{
			String str = fullVersion;
			// A version of five characters or fewer is treated as having no minor part, so null is
			// returned.
			if (fullVersion.length() <= 5)
			{
				return null;
			}
			return str != null ? str.substring(str.lastIndexOf(".") + 1, str.lastIndexOf(".") + 2) : "";
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static String getVersionName(int versionMajor)
	{
		// Only a default branch exists, so every input yields an empty string.
		switch (versionMajor)
		{
		default:
			return "";
		}
	}

	public static String getFileExtension(File file)
	{
		String ext = "";
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf('.');
		// dotIndex > 0 gives no extension for names starting with a dot, and a trailing dot also
		// gives ""; "Report.PDF" gives "pdf".
		if (dotIndex > 0 && dotIndex < fileName.length() - 1)
		{
			ext = fileName.substring(dotIndex + 1).toLowerCase();
		}
		return ext;
	}

	public static String formatAmount(double number, int precision)
	{
		// valueOf uses the double's shortest decimal form, so 2.345 rounds HALF_UP to "2.35"
		// rather than being skewed by binary representation.
		BigDecimal bd = BigDecimal.valueOf(number);
		// At least two decimal places are always shown; formatAmount(5, 0) gives "5.00".
		precision = precision < 2 ? 2 : precision;
		bd = bd.setScale(precision, RoundingMode.HALF_UP);
		return bd.toString();

	}

	public static boolean hasHelpFiles()
	{
		// True only while ./ajutor exists and no update check has marked updateChecked.
		if (new File("./ajutor").exists() && !updateChecked)
		{
			return true;
		}

		return false;
	}

	public static boolean deleteRecursively(File dir)
	{
		// Depth-first: children are removed before their parent, and the first failed delete stops
		// the walk, leaving the rest on disk.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Overwrites dst if it exists and copies in 1 KB chunks until read reports end of stream.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public static String getInstallPath()
	{
		try
		{
			// Not gated on isWindows; elsewhere the command fails and the catch returns null.
			Process process = Runtime.getRuntime().exec("reg query " + registryKey + " /v InstallPath");
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			while ((line = br.readLine()) != null)
			{
				if (line.indexOf("InstallPath") < 0)
				{
					continue;
				}

				// Strips the value name and the REG_SZ type token so only the stored path remains
				// after trimming.
				line = line.replace("InstallPath", "").replace("REG_SZ", "");
				line = line.trim();
				try
				{
					br.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				return line;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public static String getInstallVersion()
	{
		try
		{
			// Same parsing as getInstallPath, for the value named Version.
			Process process = Runtime.getRuntime().exec("reg query " + registryKey + " /v Version");
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			while ((line = br.readLine()) != null)
			{
				if (line.indexOf("Version") < 0)
				{
					continue;
				}

				line = line.replace("Version", "").replace("REG_SZ", "");
				line = line.trim();
				try
				{
					br.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				return line;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public static boolean isVersionInstalled(String version)
	{
		try
		{
			// The last six characters of registryKey are replaced with a space, the version and a
			// double quote, so registryKey must be at least six characters long.
			StringBuilder sb = new StringBuilder(registryKey);
			sb.setLength(sb.length() - 6);
			sb.append(" ");
			sb.append(version);
			sb.append("\"");

			Process process = Runtime.getRuntime().exec("reg query " + sb.toString());
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			// Any output line containing the version text counts as installed; no output or an I/O
			// failure gives false.
			while ((line = br.readLine()) != null)
			{
				if (line.indexOf(version) < 0)
				{
					continue;
				}
				return true;
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean hasNonDigits(String s)
	{
		// Null and the empty string both yield false.
		if (s == null)
		{
			return false;
		}

		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetter(c))
			{
				return true;
			}

			// Any character that is not a digit, letters included, yields true; Character.isDigit
			// also accepts non-ASCII digits, so "12a" is true and "123" is false.
			if (!Character.isDigit(c))
			{
				return true;
			}
		}

		return false;
	}

	public static void checkForUpdates(Vector<Company> firme) throws Exception
	{
		try
		{
			// The request is form-encoded and, with setDoOutput below, sent as a POST; only a
			// 5-second read timeout is set.
			URL url = new URL("http://updates.example/is-new-license/");
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(5000);
			String data = URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(getVersion(), "UTF-8") + "&"
					+ URLEncoder.encode("nr_version", "UTF-8") + "=" + URLEncoder.encode(getVersionNr(), "UTF-8")
					+ (getVersionMinor() != null ? "." + URLEncoder.encode(getVersionMinor(), "UTF-8") : "") + "&"
					+ URLEncoder.encode("client", "UTF-8") + "=" + URLEncoder.encode(Common.isClient() ? "true" : "false", "UTF-8") + "&"
					+ URLEncoder.encode("ref", "UTF-8") + "=" + URLEncoder.encode(Common.reference, "UTF-8") + "&"
					+ URLEncoder.encode("ic", "UTF-8") + "=" + URLEncoder.encode(config.getValue("ic"), "UTF-8");

			// osType is "w", "l" or "m" from getOsType; test=true is added when the test_update
			// property is "true".
			data += "&osType=" + URLEncoder.encode(getOsType(), "UTF-8");
			if ("true".equals(Common.properties.get("test_update")))
			{
				data += "&test=true";
			}
			String data1 = "";
			// Iterates the static companies list, opening a separate connection per company to
			// read its license status and address fields.
			for (Company company : companies)
			{
				String name = company.getName();
				data1 += "&name=" + name;

				SBConnection newConn = new SBConnection(DBConnection.createConnection(Common.dbServer, name));
				int nrZile = getLicenseStatus(newConn, name);

				String[] cd = CompanyDetails.findLatestAddressInfo(newConn.getConnection());
				if (cd != null)
				{
					data1 += "&addr=" + cd[0];
					data1 += "&web=" + cd[1];
					data1 += "&cu=" + cd[2];
				}
				else
				{
					data1 += "&addr=&web=&cu=";
				}
				// Each per-company connection is closed before moving on, so only the shared
				// connection stays open.
				newConn.getConnection().close();

				// days carries getLicenseStatus's result: -1 when licensed, a trial day count, or
				// one of the status codes.
				data1 += "&days=" + nrZile;
			}

			data += data1;

			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();
			// A reply parseXml cannot read returns null, leaving the update fields and
			// updateChecked unchanged; a missing element makes item(0) null and ends in the
			// generic catch below.
			Document dom = parseXml(conn.getInputStream(), false);
			if (dom != null)
			{
				String ustr = dom.getElementsByTagName("INSTALLER").item(0).getTextContent();
				// "ok" means nothing to offer and is stored as an empty string; any other text is
				// kept as the update value.
				installerUpdate = "ok".equalsIgnoreCase(ustr) ? "" : ustr;
				ustr = dom.getElementsByTagName("PATCH").item(0).getTextContent();
				patchUpdate = "ok".equalsIgnoreCase(ustr) ? "" : ustr;
				updateChecked = true;
				String servDate = dom.getElementsByTagName("DATE").item(0).getTextContent();
				try
				{
					// An unparseable server date keeps the previous serverDate.
					serverDate = isoDateTimeFormat.parse(servDate);
				}
				catch (ParseException e)
				{
					System.out.println("Wrong server date: " + servDate);
				}
				updateChecked = true;
			}
		}
		catch (MalformedURLException ex)
		{
			// MalformedURLException is an IOException, so it must be caught before the general
			// IOException branch.
			updateChecked = true;
			ex.printStackTrace();
			throw new Exception("Failed to check for new versions.");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			// An unknown host or refused connection, directly or as the cause, leaves
			// updateChecked false so the check counts as not done; other I/O errors mark it done.
			if (ex instanceof UnknownHostException || ex instanceof ConnectException
					|| ex.getCause() instanceof UnknownHostException || ex.getCause() instanceof ConnectException)
			{
				updateChecked = false;
			}
			else
			{
				updateChecked = true;
			}
			throw new Exception("Failed to check for new versions. Please check your internet connection.");
		}
		catch (Exception e)
		{
			// Any other failure is logged and swallowed without rethrowing, and the check counts
			// as done.
			updateChecked = true;
			e.printStackTrace();
		}
	}

	public static String getOsType()
	{
		String type = "w";

		if (isClient())
		{

		}
		// Linux is tested before macOS; any other system keeps the default "w".
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
		{
			type = "l";
		}
		else if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0)
		{
			type = "m";
		}

		return type;
	}

	public static Document parseXml(InputStream is, boolean validating)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(is);
		}
		catch (SAXException | ParserConfigurationException | IOException e)
		{
		}

		return null;
	}

	public static String importCompanyFromZip(ZipFile zip)
	{
		String cif = "";
		try
		{
			tempDir = System.getProperty("java.io.tmpdir");
			Enumeration all = zip.entries();
			String dbPath = null;
			// Only the first entry whose name contains brivomex.db is extracted; without one the
			// method returns an empty string.
			while (all.hasMoreElements())
			{
				ZipEntry ze = (ZipEntry) all.nextElement();
				if (ze.toString().indexOf("brivomex.db") >= 0)
				{
					Ziper.extractEntry(ze, zip, tempDir);
					dbPath = ze.toString();
					break;
				}
			}
			if (dbPath == null)
			{
				return "";
			}
			// tempDir now points at the extracted database file, not at the temp folder.
			tempDir = new File(tempDir, dbPath).getPath();

			try
			{
				JdbcConnectionSource conn = new JdbcConnectionSource("jdbc:sqlite:" + tempDir);
				// Reads the company name straight from the extracted SQLite file; on failure cif
				// stays empty.
				cif = CompanyDetails.findLatestName(conn);
				conn.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			try
			{
				DBConnection.createConnection("_TEMP_", "_FIRMATEMP_").close();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}

			// The extracted database file is removed once its name has been read.
			new File(tempDir).delete();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return cif;
	}

	public static DesEncrypter getPasswordEncrypter()
	{
		// A new DesEncrypter is built on every call with the same passphrase, so values encrypted
		// in one call decrypt in another.
		passwordEncrypter = new DesEncrypter("YOUR_LICENSE_PASSPHRASE");
		return passwordEncrypter;
	}

	public static int getYear()
	{
		// Fixed application year; getLicenseStatus rejects license data whose year is later than
		// this.
		return Integer.parseInt("2013");
	}

	// the license value is stored as: code,1,version,year,osType,expiry,modules,access,maxClients
	public static boolean saveLicense(SBConnection sbConnection, String k, String versiune, String an, String osType, Date dataExpirarii, String moduleNr,
			String access, String maxClients)
	{
		if (isClient())
		{
		}
		// Row 1 holds the license; the first save creates it, ignores k, and stores the current
		// time in both dataStornarii and valoare2 as the trial start used by getLicenseStatus and
		// getNumberOfDaysSinceCreation.
		try
		{
			JdbcConnectionSource connectionSource = sbConnection.getConnection();
			Dao<FacturiStornateEntity, Integer> factDao = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
			FacturiStornateEntity entity = factDao.queryForId(1);
			if (entity == null)
			{
				String l = System.currentTimeMillis() + "";
				String v1 = Common.getPasswordEncrypter().encrypt(l);
				// Without a code the value starts with a comma, so decrypting and splitting gives
				// an empty arr[0] and nine fields in all.
				String v3 = getPasswordEncrypter().encrypt(
						"," + 1 + "," + versiune + "," + an + "," + osType + "," + isoDateFormat.format(dataExpirarii) + "," + moduleNr + "," + access
								+ "," + maxClients);
				entity = new FacturiStornateEntity();
				entity.setId(1);
				entity.setDataStornarii(v1);
				entity.setValoare1(v3);
				entity.setValoare2(v1);
				factDao.create(entity);
			}
			else
			{
				String v1 = entity.getValoare1();
				if (!v1.isEmpty())
				{
					v1 = getPasswordEncrypter().decrypt(v1);
					String[] arr = v1.split(",");

					// A null k keeps the previously stored code and rewrites only the other eight
					// fields.
					String cod = k == null ? arr[0] : k;

					v1 = getPasswordEncrypter().encrypt(
							cod + "," + 1 + "," + versiune + "," + an + "," + osType + "," + isoDateFormat.format(dataExpirarii) + "," + moduleNr + ","
									+ access + "," + maxClients);
				}
				else
				{
					// The ternary covers the whole concatenation, so a non-null k is encrypted
					// alone without the other fields.
					v1 = getPasswordEncrypter().encrypt(
							k != null ? k : "," + 1 + "," + versiune + "," + an + "," + osType + "," + isoDateFormat.format(dataExpirarii) + "," + moduleNr
									+ "," + access + "," + maxClients);
				}
				entity.setValoare1(v1);
				factDao.update(entity);
			}
			return true;
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		// Reached only on an SQLException; true means the row was created or updated.
		return false;
	}

	public static int getLicenseStatus(SBConnection sbConnection, String cif)
	{
		if (isClient())
		{
		}
		try
		{

			// Returns 1000 when row 1 is missing or on any exception, 1111 when unconfigured,
			// 23833 when expired, 56842 when the data year is later than getYear, -1 when the
			// stored code matches hashCif(cif), and otherwise the trial day count.
			JdbcConnectionSource connectionSource = sbConnection.getConnection();
			Dao<FacturiStornateEntity, Integer> factDao = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
			FacturiStornateEntity entity = factDao.queryForId(1);
			if (entity == null)
				return 1000;
			String valoare = entity.getValoare1();
			String configurat = "";
			String cod = "";
			String an = "";
			String dEx = "";
			String module = "";
			String maxC = "";
			if (!valoare.equals(""))
			{
				valoare = getPasswordEncrypter().decrypt(valoare);
				String[] arr = valoare.split(",");
				cod = arr[0];
				configurat = arr[1];
				// split drops trailing empty strings, so an empty maxClients field leaves eight
				// parts and the license counts as unconfigured.
				if (arr.length != 9)
				{
					configurat = "0";
				}
				else
				{
					an = arr[3];
					dEx = arr[5];
					module = arr[6];
					maxC = arr[8];
				}
			}

			// daca este neconfigurat
			if (!configurat.equals("1"))
				return 1111;

			// daca licenta a expirat
			if (isoDateFormat.parse(dEx).compareTo(SBConstants.cutoffDate) < 0)
			{
				return 23833;
			}
			// Both an expiry before cutoffDate and one before the current time give the same
			// expired code.
			if (isoDateFormat.parse(dEx).compareTo(new Date()) < 0)
			{
				return 23833;
			}

			// daca anul datelor depaseste anul aplicatiei
			Date dBd = isoDateFormat.parse(an + "-01-01");
			Date dApp = isoDateFormat.parse(Common.getYear() + "-01-01");
			// Dates are compared at the first of January, so only the years matter.
			if (dBd.compareTo(dApp) > 0)
			{
				return 56842;
			}
			// daca licenta este ok
			boolean isEqual = hashCif(cif).equals(cod);
			// Equality means the code stored by saveLicense was derived from this company name.
			if (isEqual)
				return -1;
			else
			{
				String s = getPasswordEncrypter().decrypt(entity.getDataStornarii());
				long l = Long.parseLong(s);

				// Days since the trial start, counting the first day as 1; 36 hours ago gives
				// 129600000 / 86400000 = 1, plus 1 = 2.
				int nr_zile = (int) ((System.currentTimeMillis() - l) / (1000 * 60 * 60 * 24)) + 1;
				// Division truncates toward zero, so only a start at least two full days ahead of
				// the clock goes negative; 50 hours ahead gives -2 + 1 = -1 and resets the start
				// to now.
				if (nr_zile < 0)
				{
					nr_zile = 1;
					String newDate = System.currentTimeMillis() + "";
					String newDateEnc = getPasswordEncrypter().encrypt(newDate);
					entity.setDataStornarii(newDateEnc);
					factDao.update(entity);
				}
				return nr_zile;

			}

		}
		catch (Exception e)
		{
			System.err.println("" + e.getCause());
		}

		return 1000;
	}

	public static String hashCif(String cif)
	{
		// Lowercasing and trimming make " Acme " and "acme" hash the same.
		cif = cif.toLowerCase().trim();
		cif = getPasswordEncrypter().encrypt(cif);
		// getBytes uses the platform default charset, so the hash depends on it for non-ASCII
		// names.
		byte[] defaultBytes = cif.getBytes();
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(defaultBytes);
			byte messageDigest[] = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Bytes are not zero-padded, so 0x0A adds "a"; sixteen bytes still give at least
				// 16 hex digits, enough for the 10 taken below.
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			messageDigest.toString();
			cif = hexString + "";

		}
		catch (NoSuchAlgorithmException nsae)
		{
			return "";
		}
		return cif.substring(0, 10).toUpperCase();
	}

	public static Date getLicenseExpiry(SBConnection sbConnection)
	{
		Date dataEx = null;
		try
		{
			JdbcConnectionSource connectionSource = sbConnection.getConnection();
			Dao<FacturiStornateEntity, Integer> factDao = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
			FacturiStornateEntity entity = factDao.queryForId(1);
			if (entity != null)
			{
				String valoare = entity.getValoare1();
				String dEx = null;
				if (!valoare.equals(""))
				{
					valoare = getPasswordEncrypter().decrypt(valoare);
					// Index 5 is the expiry date; null is returned if the row is missing, empty,
					// has a field count other than nine, or any step fails.
					String[] arr = valoare.split(",");
					if (arr.length == 9)
					{
						dEx = arr[5];
						dataEx = isoDateFormat.parse(dEx);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dataEx;
	}

	public static void openPurchasePage(Company company, SBConnection connection)
	{
		if (Desktop.isDesktopSupported())
		{
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE))
			{
				try
				{
					if (!testCompany)
					{
						// The order page is prefilled with URL-encoded billing fields from the
						// latest company details; if none exist, nothing is opened.
						CompanyDetails companyDetails = CompanyDetails.findLatest(connection.getConnection());
						if (companyDetails != null)
						{
							String data = ("BILL_COMPANY=" + URLEncoder.encode(companyDetails.getName(), "UTF-8"));
							data += ("&BILL_ADDRESS=" + URLEncoder.encode(companyDetails.getAddress(), "UTF-8"));
							data += ("&BILL_ZIPCODE=" + URLEncoder.encode(companyDetails.getZip(), "UTF-8"));
							data += ("&BILL_CITY=" + URLEncoder.encode(companyDetails.getCity(), "UTF-8"));
							data += ("&BILL_STATE=" + URLEncoder.encode(companyDetails.getState().getState(), "UTF-8"));
							data += ("&BILL_EMAIL=" + URLEncoder.encode(companyDetails.getEmail(), "UTF-8"));
							data += ("&BILL_PHONE=" + URLEncoder.encode(companyDetails.getTelephone(), "UTF-8"));
							// The country code is "US" only when the state's country name contains
							// "America", and empty otherwise.
							data += ("&BILL_COUNTRYCODE="
									+ URLEncoder.encode(companyDetails.getState().getCountry().contains("America") ? "US" : "", "UTF-8"));
							URI uri = new URI("https://secure.avangate.com/order/pf.php?MERCHANT=YOUR_MERCHANT_CODE&" + data + "&URL="
									+ URLEncoder.encode(
											"https://secure.avangate.com/order/checkout.php?PRODS=4596965&QTY=1&CART=1&CARD=2&DESIGN_TYPE=1&LANG=en&PAY_TYPE=CCVISAMC",
											"UTF-8"));
							SBDesktop.openUri(uri);
						}
					}
					else
					{
						// The test company skips the prefilled form and opens the plain checkout
						// page.
						try
						{
							URI uri = new URI(
									"https://secure.avangate.com/order/checkout.php?PRODS=4596965&QTY=1&CART=1&CARD=2&DESIGN_TYPE=1&LANG=en&PAY_TYPE=CCVISAMC");
							SBDesktop.openUri(uri);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				catch (Exception ex)
				{
					// Any failure while building the prefilled URL falls back to the plain
					// checkout page, then logs the original error.
					try
					{
						URI uri = new URI(
								"https://secure.avangate.com/order/checkout.php?PRODS=4596965&QTY=1&CART=1&CARD=2&DESIGN_TYPE=1&LANG=en&PAY_TYPE=CCVISAMC");
						SBDesktop.openUri(uri);
					}
					catch (Exception ex1)
					{
						ex1.printStackTrace();
					}
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					System.err.println("Error " + sw.toString());
				}
			}
		}
	}

	public static long getInvoiceCounter(SBConnection connection) throws SBDaoException, SQLException
	{
		return Invoice.countAll(connection);
	}

	public static DesEncrypter getEncrypter()
	{
		if (secretEncrypter == null)
		{
			// Built once on first use and reused afterwards.
			secretEncrypter = new DesEncrypter("YOUR_SECRET_PASSPHRASE");
		}
		return secretEncrypter;
	}

	public static int getNumberOfDaysSinceLastSave()
	{
		Config c = Common.config;
		String last_backup = c.getValue("last_backup");
		// last_backup holds epoch milliseconds; a backup exactly three days ago gives 3 + 1 = 4,
		// an absent value gives -1, and a non-numeric one throws.
		if (last_backup != null && !last_backup.isEmpty())
		{
			long l = Long.parseLong(last_backup);
			return (int) ((System.currentTimeMillis() - l) / (1000 * 60 * 60 * 24)) + 1;
		}
		else
		{
			return -1;
		}
	}

	public static int getNumberOfDaysSinceCreation()
	{
		try
		{
			Dao<FacturiStornateEntity, Integer> factDao = DaoManager.createDao(connection.getConnection(), FacturiStornateEntity.class);
			FacturiStornateEntity entity = factDao.queryForId(1);

			// valoare2 holds the encrypted creation time written by saveLicense's first save; the
			// count includes the current day.
			String s = getPasswordEncrypter().decrypt(entity.getValoare2());
			long l = Long.parseLong(s);

			return (int) ((System.currentTimeMillis() - l) / (1000 * 60 * 60 * 24)) + 1;
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		return -1;
	}

	public static boolean pingHost(String address)
	{
		try
		{
			URL url = new URL("http://" + address);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; getResponseCode below sends the request and waits
			// for the reply.
			urlConn.setConnectTimeout(10 * 1000);
			long startTime = System.currentTimeMillis();
			urlConn.connect();
			long endTime = System.currentTimeMillis();

			// Only HTTP 200 counts as reachable; other codes and I/O errors return false.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				System.out.println("Time (ms) : " + (endTime - startTime));
				System.out.println("Ping to " + address + " was success");
			}
			else
			{
				return false;
			}
			return true;
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

}
