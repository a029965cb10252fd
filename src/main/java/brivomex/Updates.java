/*
 * Brings an existing database schema and its reference data up to the current release, one
 * recorded step at a time. upgradeSchema reads the stored version and year and turns the part
 * after the first dot into a step number. It then enters a fall-through switch at that step, so
 * every later step runs as well. Each step may save a versioned backup, creates or alters tables
 * through ORMLite DAOs and raw SQL, and then writes the next version back, so a later run resumes
 * after the last step that completed. Errors that escape the per-statement catches show an error
 * dialog and end the process.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import brivomex.beans.Currency;
import brivomex.beans.PageSize;
import brivomex.beans.Version;
import brivomex.db.SBConnection;
import brivomex.entities.AliasEmailEntity;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.EstimateConversionEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.PageSizeEntity;
import brivomex.entities.PaymentEntity;
import brivomex.entities.TaxEntity;
import brivomex.entities.TipEntity;
import brivomex.frames.BackupRestore.BackupRestore;
import brivomex.frames.JDialogError;
import brivomex.updatedata.CurrencyList;
import brivomex.updatedata.Tips;

public class Updates {

	public static final String TEMP_MARKER = "_TEMP_";

	public static void upgradeSchema(SBConnection connection, final Company company) {
		final JdbcConnectionSource connectionSource = connection.getConnection();
		Version ver = null;
		String v = "";
		String y = "";
		try {
			// The stored version is a precondition for every step: a failure here, or a missing
			// row (checked below), stops the application instead of upgrading a schema whose
			// version is unknown.
			ver = Version.loadCurrent(connection);
		} catch (Exception e) {
			e.printStackTrace();
			new JDialogError(Common.mainFrame, e).setVisible(true);
			System.exit(0);
		}

		if (ver == null) {
			new JDialogError(Common.mainFrame, new Exception("Version error")).setVisible(true);
			System.exit(0);
		}

		v = ver.getVersion();
		y = ver.getYear();
		// The version string is expected to contain a dot. majorVer keeps what comes before the
		// first dot and is reused whenever a step writes the new version; mVer keeps the rest. For
		// a stored value of X.1.4.1, majorVer is X and mVer is 1.4.1.
		String majorVer = v.substring(0, v.indexOf("."));
		String mVer = v.substring(v.indexOf(".") + 1, v.length());
		int version = 0;
		int year = 2013;
		try {
			// Dropping the dots turns mVer into the step number, so 1.4.1 becomes 141. If parsing
			// fails, version stays 0 and the upgrade starts from the first step.
			version = Integer.parseInt(mVer.replace(".", ""));
		} catch (NumberFormatException e) {
		}
		try {
			// An unparsable year leaves the default of 2013 in place.
			year = Integer.parseInt(y);
		} catch (NumberFormatException e) {
		}

		// Only year 2013 has upgrade steps; for any other year this switch does nothing.
		switch (year) {
			case 2013:
				try {
					// each step falls through so that all later upgrades are applied as well
					switch (version) {
						case 0:
						case 100: {
							// First step: the two tables for this release are added only if
							// absent, so existing tables and their data are left as they are.
							Dao<FacturiStornateEntity, Integer> facDao = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
							if (!facDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, FacturiStornateEntity.class);
							}

							Dao<AliasEmailEntity, Integer> aliasDao = DaoManager.createDao(connectionSource, AliasEmailEntity.class);
							if (!aliasDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, AliasEmailEntity.class);
							}

							// Recording 1.4.0 right after the step means a later run starts at
							// case 140, even if a later step fails.
							ver.setVersion(majorVer + ".1.4.0");
							Version.updateCurrent(connection, ver);
						}
						case 140: {
							// A backup labelled with the step number is taken before this step
							// changes anything.
							BackupRestore.saveVersionedBackup("140");
							Dao<CompanyDetailsEntity, Integer> cdDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
							// Each raw statement has its own catch, so a failing statement is only
							// logged and the rest of the step still runs.
							try {
								cdDao.executeRaw("ALTER TABLE company_details ADD COLUMN details varchar(1024) DEFAULT ''");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								cdDao.executeRaw("UPDATE company_details SET currency_id = 151 WHERE currency_id IS NULL");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							Dao<CurrencyEntity, Integer> cDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);

							try {
								cDao.executeRaw("ALTER TABLE currencies ADD COLUMN symbol varchar(10)");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							try {

								// The currency refresh runs in one ORMLite transaction, so if any
								// insert or update throws, the whole refresh is rolled back and
								// the error is only logged here.
								TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

									// Each row read from this list supplies the code at index 0,
									// the symbol at index 1 and the name at index 3.
									CurrencyList currencyList = new CurrencyList();

									public Void upgradeCurrencies() throws Exception {
										try {
											for (String[] c : currencyList.currencies) {
												// A code that is not yet stored becomes a new
												// currency. An existing one only gets its symbol
												// overwritten, matched on currency_symbol.
												Currency aux = Currency.findByCode(connectionSource, c[0]);
												if (aux == null) {
													aux = new Currency();
													aux.setCurrencyName(c[3]);
													aux.setCurrencySymbol(c[0]);
													aux.setSymbol(c[1]);
													Currency.insertCurrency(connectionSource, aux);
												} else {
													UpdateBuilder<CurrencyEntity, Integer> updateBuilder = cDao.updateBuilder();
													updateBuilder.updateColumnValue("symbol", c[1]);
													updateBuilder.where().eq("currency_symbol", c[0]);
													updateBuilder.update();
												}
											}

											// Currencies still without a symbol, such as ones
											// missing from the list, fall back to their code.
											cDao.executeRaw("update currencies set symbol = currencies.currency_symbol where symbol is null or symbol = ''");

											// This update builder has no where clause, so it
											// clears is_used on every currency row.
											UpdateBuilder<CurrencyEntity, Integer> updateBuilder = cDao.updateBuilder();
											updateBuilder.updateColumnValue("is_used", null);
											updateBuilder.update();
										} catch (Exception e) {
											e.printStackTrace();
											throw e;
										}
										return null;
									}

									@Override
									public Void call() throws Exception {
										return upgradeCurrencies();
									}
								});

							} catch (Exception e1) {
								e1.printStackTrace();
							}

							try {

								// Duplicate removal runs in its own transaction after the refresh,
								// so it also sees any currencies just inserted.
								TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
									public Void removeDuplicateCurrencies() throws Exception {
										List<CurrencyEntity> queryForAll = cDao.queryBuilder().orderBy("currency_symbol", true).query();
										// With rows sorted by code, equal codes sit next to each
										// other. Walking backwards and deleting the later row of
										// each equal pair keeps the first row of every run. For
										// EUR, EUR, USD: index 2 differs from index 1, while index
										// 1 matches index 0 and is deleted.
										for (int i = queryForAll.size() - 1; i > 0; i--) {
											if (queryForAll.get(i).getCurrencySymbol().equals(queryForAll.get(i - 1).getCurrencySymbol())) {
												cDao.delete(queryForAll.get(i));
											}
										}
										return null;
									}

									@Override
									public Void call() throws Exception {
										return removeDuplicateCurrencies();
									}
								});

							} catch (Exception e1) {
								e1.printStackTrace();
							}

							try {
								// Invoices without a billing state take the state of the client
								// whose name matches the invoice's client name. The company
								// details DAO is used here only as a way to run raw SQL.
								cdDao.executeRaw("update invoices set client_billing_state_id = (select billing_state_id from clients where clients.name = invoices.client_name) where client_billing_state_id is null or client_billing_state_id = ''");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								// The shipping state is taken from the client's shipping state,
								// falling back to its billing state when that is null.
								cdDao.executeRaw("update invoices set client_shipping_state_id = coalesce((select shipping_state_id from clients where clients.name = invoices.client_name),(select billing_state_id from clients where clients.name = invoices.client_name)) where client_shipping_state_id is null or client_shipping_state_id = ''");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							Dao<EstimateEntity, Integer> eDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
							if (!eDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, EstimateEntity.class);
							}
							Dao<EstimateProductEntity, Integer> epDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
							if (!epDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, EstimateProductEntity.class);
							}
							Dao<EstimateConversionEntity, Integer> ecDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
							if (!ecDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, EstimateConversionEntity.class);
							}

							Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
							// A4 and Letter are seeded only when the table is created here, so a
							// rerun does not insert them again.
							if (!psDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, PageSizeEntity.class);
								PageSizeEntity a4 = new PageSizeEntity();
								a4.setId(PageSize.A4_ID);
								a4.setFormat("A4");
								PageSize.addPageSize(connectionSource, a4);
								PageSizeEntity letter = new PageSizeEntity();
								letter.setId(PageSize.LETTER_ID);
								letter.setFormat("Letter");
								PageSize.addPageSize(connectionSource, letter);
							}

							try {
								cdDao.executeRaw("ALTER TABLE invoices ADD COLUMN color VARCHAR(10) DEFAULT E58B00");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							try {
								cdDao.executeRaw("ALTER TABLE invoices ADD COLUMN page_size_id integer DEFAULT 1");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							try {
								cdDao.executeRaw("ALTER TABLE invoices ADD COLUMN po_number varchar(50) DEFAULT ''");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							ver.setVersion(majorVer + ".1.4.1");
							Version.updateCurrent(connection, ver);
						}
						case 141: {
							 BackupRestore.saveVersionedBackup("141");
							 ver.setVersion(majorVer + ".1.4.2");
							 Version.updateCurrent(connection, ver);
						}
						case 142: {
							BackupRestore.saveVersionedBackup("142");

							Dao<TaxEntity, Integer> taxDao = DaoManager.createDao(connectionSource, TaxEntity.class);
							// Adds a tax named None at zero percent, marked deleted with y.
							TaxEntity tax = new TaxEntity();
							tax.setDeleted("y");
							tax.setTaxName("None");
							tax.setTaxPercentage(BigDecimal.ZERO);
							taxDao.create(tax);

							Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
							try {
								invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN pay_online BOOLEAN");
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							try {
								invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN pay_email VARCHAR DEFAULT ''");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							Dao<PaymentEntity, Integer> pDao = DaoManager.createDao(connectionSource, PaymentEntity.class);
							if (!pDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, PaymentEntity.class);
							}
							Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
							if (!ipDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, InvoicePaymentEntity.class);
							}

							// Each invoice that is not deleted and is marked paid gets one payment
							// for its full total, dated on its issue date. It also gets a link row
							// tying that payment to the invoice; the payment is created first so
							// the link can refer to it.
							List<InvoiceEntity> query = invoiceDao.queryBuilder().where().eq("deleted", "n").and().eq("is_paid", true).query();
							for (InvoiceEntity i : query) {
								PaymentEntity p = new PaymentEntity();
								p.setAmount(i.getTotalAll());
								p.setPayDate(i.getIssueDate());
								p.setType("");
								p.setNote("");
								pDao.create(p);

								InvoicePaymentEntity ip = new InvoicePaymentEntity();
								ip.setAmount(i.getTotalAll());
								ip.setInvoice(i);
								ip.setPayment(p);
								ipDao.create(ip);
							}

							final Dao<TipEntity, Integer> tipsDao = DaoManager.createDao(connectionSource, TipEntity.class);
							// Tips are inserted only when their table is created here. The inserts
							// run in one transaction, which rolls back and is logged on any
							// failure.
							if (!tipsDao.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, TipEntity.class);

								try {

									TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

										public Void insertTips() throws Exception {
											try {
												// Tips.texts and Tips.priorities are read in
												// parallel by index, so priorities must hold at
												// least as many entries as texts.
												for (int i = 0; i < Tips.texts.length; i++) {
													TipEntity t = new TipEntity();
													t.setText(Tips.texts[i]);
													t.setPriority(Tips.priorities[i]);
													tipsDao.create(t);
												}
												return null;
											} catch (Exception e) {
												e.printStackTrace();
												throw e;
											}

										}

										@Override
										public Void call() throws Exception {
											return insertTips();
										}
									});

								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

							ver.setVersion(majorVer + ".1.4.3");
							Version.updateCurrent(connection, ver);
						}

					}
				} catch (Exception e1) {
					// Any exception not caught inside a step, such as one from creating a DAO or
					// writing the version, lands here. The version already recorded stays in
					// place, so the next start resumes at the step that failed.
					e1.printStackTrace();
					new JDialogError(Common.mainFrame, e1).setVisible(true);
					System.exit(0);
				}
				break;
		}
	}

	public static void main(String[] args) {
	}

}
