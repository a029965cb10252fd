package brivomex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats and fixed values shared by the whole program (Common implements it).
 */
public interface SBConstants {

	/**
	 * SimpleDateFormat is not thread-safe, and these instances are shared by the whole program.
	 * Use them from one thread at a time.
	 */
	DateFormat	isoDateFormat		= new SimpleDateFormat("yyyy-MM-dd");
	DateFormat	dbDateFormat		= new SimpleDateFormat("yyyy-MM-dd");
	DateFormat	isoDateTimeFormat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat	usDateFormat		= new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	/**
	 * Locale.US keeps the AM/PM marker in English whatever the default locale.
	 */
	DateFormat	usDateTimeFormat	= new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
	DateFormat	dateTimeFormat		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Any os.name that contains "win" counts, e.g. "Windows 10".
	 */
	boolean		isWindows			= System.getProperty("os.name").toLowerCase().contains("win");

	String		reportsDir			= "./reports/";

	/** licences that expire before this day count as expired */
	Date		cutoffDate			= new GregorianCalendar(2013, 0, 1).getTime();
}
