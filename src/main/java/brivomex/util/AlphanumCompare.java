/*
 * Compares two values by their toString text, walking both strings in step. Runs of digits are
 * compared as whole numbers and other characters one at a time in lower case.
 */
package brivomex.util;

import java.math.BigInteger;

/**
 * Natural order comparison ("a2" before "a10"), ignoring case; null comes first.
 */
public class AlphanumCompare {

	public static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		String s1 = a.toString(), s2 = b.toString();
		int i = 0, j = 0;
		while (i < s1.length() && j < s2.length()) {
			int r;
			if (Character.isDigit(s1.charAt(i)) && Character.isDigit(s2.charAt(j))) {
				int e1 = i, e2 = j;
				while (e1 < s1.length() && Character.isDigit(s1.charAt(e1))) e1++;
				while (e2 < s2.length() && Character.isDigit(s2.charAt(e2))) e2++;
				// BigInteger takes digit runs of any length without overflow. "007" and "7"
				// compare equal, and the walk then carries on past both runs.
				r = new BigInteger(s1.substring(i, e1)).compareTo(new BigInteger(s2.substring(j, e2)));
				i = e1;
				j = e2;
			} else {
				r = Character.compare(Character.toLowerCase(s1.charAt(i++)), Character.toLowerCase(s2.charAt(j++)));
			}
			if (r != 0) {
				return r;
			}
		}
		// Once either string is used up, the one with more left sorts later: "ab" against "abc"
		// gives 0 - 1 = -1.
		return (s1.length() - i) - (s2.length() - j);
	}
}
