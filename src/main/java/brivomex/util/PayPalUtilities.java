package brivomex.util;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PayPalUtilities {

	/** the PayPal "pay now" link for an amount to be paid to payEmail */
	public static String createPaymentLink(String payEmail, String currencyCode, BigDecimal amount, String itemName) {
		// Each parameter is URL-encoded, so characters like '&' or spaces in a name or address
		// cannot break the query.
		return "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=" + URLEncoder.encode(payEmail, StandardCharsets.UTF_8)
				+ "&currency_code=" + URLEncoder.encode(currencyCode, StandardCharsets.UTF_8) + "&amount="
				+ amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "&item_name=" + URLEncoder.encode(itemName, StandardCharsets.UTF_8);
	}
}
