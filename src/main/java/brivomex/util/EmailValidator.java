package brivomex.util;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailValidator {

	/** a ';'-separated list of "email" or "Alias<email>" entries, at least one; blank entries are skipped as the e-mail form does */
	public static boolean areValidAddresses(String addresses) {
		boolean found = false;
		for (String entry : addresses.split(";")) {
			if (entry.trim().isEmpty()) {
				continue;
			}
			try {
				// The address is taken between the first '<' and the first '>'. A missing '>', or
				// one before the '<', throws IndexOutOfBounds, so the list is rejected.
				String email = entry.indexOf('<') < 0 ? entry.trim() : entry.substring(entry.indexOf('<') + 1, entry.indexOf('>'));
				new InternetAddress(email, true).validate();
			} catch (AddressException | IndexOutOfBoundsException ex) {
				return false;
			}
			found = true;
		}
		// An empty or all-blank list gives false.
		return found;
	}
}
