/*
 * Checks that the update check posts the open companies' details over HTTP and stores the
 * installer, patch and server date it reads from the XML answer. A local HttpServer, set as the
 * HTTP proxy through system properties, records the posted body and serves a fixed answer.
 */
package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class UpdateCheckTest extends TestSupport {

	@Test
	public void updateCheckReadsTheAnswerServedOnThisMachine() throws Exception {
		Company company = newCompany("Update Co");
		// checkForUpdates is given Common.companies, so the new company must be in that list to be
		// posted; the finally block removes it so later tests do not see it.
		Common.companies.add(company);
		final StringBuilder posted = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/is-new-license/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The body is kept so the posted form fields can be asserted after the server has
				// stopped.
				posted.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] answer = "<UPDATE><INSTALLER>ok</INSTALLER><PATCH>patch-1.4.4</PATCH><DATE>2031-02-03 04:05:06</DATE></UPDATE>".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		// the URL's host is fixed (updates.example, port 80): this machine's server answers for it as the HTTP proxy
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			Common.checkForUpdates(Common.companies);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
			Common.companies.remove(company);
		}
		assertTrue(posted.toString(), posted.toString().contains("nr_version=1.4.3") && posted.toString().contains("&name=Update Co&"));
		// The INSTALLER value "ok" ends as an empty installerUpdate, while the PATCH text is
		// stored as it stands.
		assertEquals("", Common.installerUpdate);
		assertEquals("patch-1.4.4", Common.patchUpdate);
		assertEquals(SBConstants.isoDateTimeFormat.parse("2031-02-03 04:05:06"), Common.serverDate);
	}
}
