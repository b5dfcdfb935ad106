/*
 * Splits both versions on dots and walks the sections side by side, stopping at the first pair
 * that differs. compareSection decides each pair, and digits tells whether a section is numeric.
 */
package oracle.dbtools.common.install;

import java.math.BigInteger;

/**
 * Compares version texts such as <code>20.1</code> or <code>23.4.0.r3461619</code>: the sections
 * separated by dots are compared in turn, numerically where both are numbers (letters before the
 * digits of a section, such as the <code>r</code> of a build number, are ignored), as text
 * otherwise. A missing section counts as 0.
 */
public final class VersionFormat {
	private VersionFormat() {
	}

	/**
	 * @return whether the first version is earlier than the second
	 */
	public static boolean isEarlierVersion(String version, String other) {
		return compare(version, other) < 0;
	}

	/**
	 * @return a negative number, zero or a positive number as the first version is earlier than,
	 *         the same as or later than the second
	 */
	public static int compare(String version, String other) {
		// split drops trailing empty sections, so "20." compares like "20". A null version throws.
		String[] a = version.trim().split("\\.");
		String[] b = other.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// The shorter version is padded with "0". So 20.1 equals 20.1.0, and 23.4.0.r3461619
			// is later than 23.4 because 3461619 exceeds 0.
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int diff = compareSection(x, y);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int compareSection(String x, String y) {
		String dx = digits(x);
		String dy = digits(y);
		if (dx != null && dy != null) {
			// BigInteger takes any number of digits without overflow, and leading zeros do not
			// matter: "01" equals "1".
			return new BigInteger(dx).compareTo(new BigInteger(dy));
		}
		return x.compareToIgnoreCase(y);
	}

	private static String digits(String section) {
		int start = 0;
		// Only a leading run of letters is skipped. "1a" has a non-digit after the start, so it is
		// not numeric and is compared as text.
		while (start < section.length() && Character.isLetter(section.charAt(start))) {
			start++;
		}
		String digits = section.substring(start);
		if (digits.isEmpty()) {
			return null;
		}
		for (int i = 0; i < digits.length(); i++) {
			if (!Character.isDigit(digits.charAt(i))) {
				return null;
			}
		}
		return digits;
	}
}
