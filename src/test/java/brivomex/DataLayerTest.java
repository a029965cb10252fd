/*
 * Tests the data layer through Common.connection: upgrading and opening the default database, bean
 * copies of stored entities, opening a company that has no details row, licence status and
 * currency suggestions. Each test first opens the default database or creates a company, then
 * checks the state held in Common.
 */
package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import brivomex.beans.FacturiStornate;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.PaymentEntity;
import brivomex.entities.TipEntity;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class DataLayerTest extends TestSupport {

	@Test
	public void defaultDatabaseIsUpgradedAndACompanyOpensOnItsOwn() throws Exception {
		openDefault();
		assertEquals("1.1.4.3", Version.loadCurrent(Common.connection).getVersion());
		assertNotNull(Tax.findNoneTax(Common.connection.getConnection()));
		assertEquals("A4", new PageSize(PageSize.A4_ID).getFormat());
		assertEquals("Letter", new PageSize(PageSize.LETTER_ID).getFormat());
		// The default database must hold at least one stored tip.
		assertTrue(DaoManager.createDao(Common.connection.getConnection(), TipEntity.class).countOf() > 0);

		newCompany("Acme Data");
		// Each company gets its own database file under companies/<name>/dbfile, and the main
		// window title ends with the company name.
		assertTrue(Common.connection.getConnection().getUrl().endsWith("companies/Acme Data/dbfile/brivomex.db"));
		assertEquals("Acme Data", Common.companyDetails.getName());
		assertTrue(Common.mainFrame.getTitle().endsWith("1.4.3 - Acme Data"));
	}

	@Test
	public void beansCopyLoadAndStorePlainRecords() throws Exception {
		newCompany("Beans Co");
		PaymentEntity paid = new PaymentEntity();
		paid.setPayDate(new Date(0));
		// Date(0) is the epoch, and the Payment bean must carry the entity's pay date over
		// unchanged.
		assertEquals(new Date(0), new Payment(paid).getPayDate());
		assertNull(new FacturiStornate(new FacturiStornateEntity()).getDataStornarii());
		// An id with no product row gives null rather than an exception.
		assertNull(Product.loadProduct(Common.connection.getConnection(), 999));
		EstimateProductEntity line = new EstimateProductEntity(null, null, "Line", BigDecimal.ONE, BigDecimal.ONE);
		DaoManager.createDao(Common.connection.getConnection(), EstimateProductEntity.class).create(line);
		// A line created without a discount reads back a discount of 0 once stored.
		assertEquals(Integer.valueOf(0), line.getDiscountPercentage());
	}

	@Test
	public void aCompanyWithoutItsDetailsRowStillOpens() throws Exception {
		openDefault();
		Company company = Common.createCompany("No Details Co");
		// The company's schema is upgraded but no details row is written. Opening it must still
		// work, with companyDetails left null and the title still ending in the name.
		Updates.upgradeSchema(new brivomex.db.SBConnection(brivomex.db.DBConnection.createConnection(Common.dbServer, "No Details Co")), company);
		Common.openCompanyWithOptions(company, false, false);
		assertEquals(null, Common.companyDetails);
		assertTrue(Common.mainFrame.getTitle().endsWith(" - No Details Co"));
	}

	@Test
	public void licenceStatusOfTrialExpiredAndWrongKey() throws Exception {
		newCompany("Licence Co");
		assertEquals(1, Common.getLicenseStatus(Common.connection, "Licence Co"));

		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 10);
		// A licence with a key and an end date ten days ahead must not give status -1.
		Common.saveLicense(Common.connection, "0123456789", Common.getVersion(), "2013", Common.getOsType(), later.getTime(), "0", "0", "3");
		assertNotEquals(-1, Common.getLicenseStatus(Common.connection, "Licence Co"));

		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_YEAR, -1);
		// With no key and an end date one day past, the status is the expired code.
		Common.saveLicense(Common.connection, null, Common.getVersion(), "2013", Common.getOsType(), past.getTime(), "0", "0", "3");
		assertEquals(Common.EXPIRED_ERROR_CODE, Common.getLicenseStatus(Common.connection, "Licence Co"));
	}

	@Test
	public void currencySuggestionUsesCharindex() throws Exception {
		openDefault();
		// Searching "dollar" with at most 50 items must return the US dollar entry with the
		// matched word in bold.
		ArrayList<AutosuggesterItem> items = new SBACCurrency(Common.connection).buildItems("dollar", 50);
		boolean found = false;
		for (AutosuggesterItem item : items) {
			found |= item.getItemName().equals("United States dollar (USD)") && item.getFormattedItemName().contains("<b>dollar</b>");
		}
		assertTrue(found);
	}
}
