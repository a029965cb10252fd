package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import brivomex.beans.Client;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.entities.InvoiceProductEntity;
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
		assertTrue(DaoManager.createDao(Common.connection.getConnection(), TipEntity.class).countOf() > 0);

		newCompany("Acme Data");
		assertTrue(Common.connection.getConnection().getUrl().endsWith("companies/Acme Data/dbfile/brivomex.db"));
		assertEquals("Acme Data", Common.companyDetails.getName());
		assertTrue(Common.mainFrame.getTitle().endsWith("1.4.3 - Acme Data"));
	}

	@Test
	public void licenceStatusOfTrialExpiredAndWrongKey() throws Exception {
		newCompany("Licence Co");
		assertEquals(1, Common.getLicenseStatus(Common.connection, "Licence Co"));

		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 10);
		Common.saveLicense(Common.connection, "0123456789", Common.getVersion(), "2013", Common.getOsType(), later.getTime(), "0", "0", "3");
		assertNotEquals(-1, Common.getLicenseStatus(Common.connection, "Licence Co"));

		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_YEAR, -1);
		Common.saveLicense(Common.connection, null, Common.getVersion(), "2013", Common.getOsType(), past.getTime(), "0", "0", "3");
		assertEquals(Common.EXPIRED_ERROR_CODE, Common.getLicenseStatus(Common.connection, "Licence Co"));
	}

	@Test
	public void settingWrittenIsReadBackByANewConfig() throws Exception {
		newCompany("Config Co");
		new Config().setValue("smtp_host", "mail.config.test");
		assertEquals("mail.config.test", new Config().getValue("smtp_host"));
	}

	@Test
	public void currencySuggestionUsesCharindex() throws Exception {
		openDefault();
		ArrayList<AutosuggesterItem> items = new SBACCurrency(Common.connection).buildItems("dollar", 50);
		boolean found = false;
		for (AutosuggesterItem item : items) {
			found |= item.getItemName().equals("United States dollar (USD)") && item.getFormattedItemName().contains("<b>dollar</b>");
		}
		assertTrue(found);
	}

	@Test
	public void invoiceSavedWithLinesReadsBackWithTotals() throws Exception {
		newCompany("Invoice Co");
		Client client = new Client();
		client.setName("Buyer");
		client.create();
		Tax vat = new Tax();
		vat.setTaxName("VAT");
		vat.setTaxPercentage(new BigDecimal("10"));
		vat.setDeleted("n");
		vat.insert();

		Invoice invoice = new Invoice();
		invoice.setNumber("1");
		invoice.setIssueDate(new Date());
		invoice.setClient(client);
		invoice.setClientName("Buyer");
		invoice.setCompanyDetails(Common.companyDetails);
		invoice.setPageSize(new PageSize(PageSize.A4_ID));
		invoice.setTotalNoTax(new BigDecimal("30.00"));
		invoice.setTotalTax(new BigDecimal("3.00"));
		invoice.setTotalAll(new BigDecimal("33.00"));
		invoice.addProduct(line("Design", "2", "10.00", vat));
		invoice.addProduct(line("Hosting", "1", "10.00", vat));
		invoice.prepare2();

		Invoice saved = new Invoice(invoice.getId());
		assertEquals(new BigDecimal("33.00"), saved.getTotalAll());
		assertEquals(2, saved.getInvoiceProducts().size());
		BigDecimal lines = BigDecimal.ZERO;
		for (InvoiceProductEntity p : saved.getInvoiceProducts()) {
			lines = lines.add(p.getTotalAll());
		}
		assertEquals(0, lines.compareTo(saved.getTotalAll()));
		assertEquals("n", saved.getDeleted());
	}

	private static InvoiceProduct line(String name, String quantity, String price, Tax tax) {
		InvoiceProduct p = new InvoiceProduct();
		BigDecimal value = new BigDecimal(quantity).multiply(new BigDecimal(price));
		BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal(100));
		p.setName(name);
		p.setQuantity(new BigDecimal(quantity));
		p.setPrice(new BigDecimal(price));
		p.setTax(tax);
		p.setTotalNoTax(value);
		p.setTotalTax(taxValue);
		p.setTotalAll(value.add(taxValue));
		p.setDiscountPercentage(0);
		return p;
	}
}
