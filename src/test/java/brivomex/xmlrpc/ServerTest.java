/*
 * Starts the server on a free local port and calls it through Client in the same process. It
 * checks that syncing rewrites a file with the served bytes, that execute stores a tax, and that
 * files outside the companies folder are refused.
 */
package brivomex.xmlrpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import brivomex.Common;
import brivomex.Config;
import brivomex.TestSupport;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;

public class ServerTest extends TestSupport {

	@Test
	public void serverAnswersReadFileAndExecuteThroughTheClient() throws Exception {
		newCompany("Network Co");
		// Port 0 makes the OS pick a free port; the socket is closed so the server can bind it.
		ServerSocket free = new ServerSocket(0);
		new Config().setValue("port", String.valueOf(free.getLocalPort()));
		free.close();
		if (Common.isServer()) {
			Server.start();
		}
		try {
			// server and client share the folder here: the file must be written anew with the bytes the server read
			File file = new File(Common.logosDir + "synced-logo.png");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "logo bytes".getBytes());
			// The old timestamp lets the lastModified check prove that the file was rewritten.
			file.setLastModified(1000000000000L);
			Client.cachedFactory = null;
			Client.syncFile(file);
			assertArrayEquals("logo bytes".getBytes(), Files.readAllBytes(file.toPath()));
			assertTrue(file.lastModified() > 1000000000000L);

			Handlers handlers = (Handlers) Client.getFactory().newInstance(Handlers.class);
			// The arguments are name, percentage and default flag, checked on the stored row
			// below.
			assertEquals("", handlers.execute(new Object[] { "Remote VAT", 7.5, true }));
			TaxEntity tax = Tax.findByName(Common.connection.getConnection(), "Remote VAT");
			assertEquals(0, new BigDecimal("7.5").compareTo(tax.getTaxPercentage()));
			assertEquals(true, tax.isDefaultTax());

			// a file outside the companies folder is not served, and the client keeps its own copy
			File notes = new File("reports/notes.txt");
			Files.write(notes.toPath(), "notes".getBytes());
			assertNull(handlers.readFile(notes));
			Client.syncFile(notes);
			assertArrayEquals("notes".getBytes(), Files.readAllBytes(notes.toPath()));
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			Server.stop();
		}
	}
}
