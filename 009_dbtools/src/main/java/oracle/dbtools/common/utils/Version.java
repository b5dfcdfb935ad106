/*
 * Parses dotted version text into parts and orders versions part by part, padding the shorter one
 * with zeros. equals relies on compareTo. hashCode drops trailing zero parts and hashes numeric
 * parts by value, so versions equal under compareTo hash alike.
 */
package oracle.dbtools.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version number such as 24.2.0, compared part by part as numbers; missing parts count
 * as 0, so 24.2 equals 24.2.0. Parts that are not numbers are compared as text.
 */
public final class Version implements Comparable<Version> {
	private final List<String> parts;
	private final String text;

	public Version(String text) {
		this.text = text == null ? "" : text.trim();
		this.parts = new ArrayList<>();
		// Empty parts are dropped, so 24..2 parses as 24.2. Null or empty text has no parts and
		// compares equal to 0.
		for (String part : this.text.split("[.]")) {
			if (!part.isEmpty()) {
				parts.add(part);
			}
		}
	}

	@Override
	public int compareTo(Version other) {
		int n = Math.max(parts.size(), other.parts.size());
		for (int i = 0; i < n; i++) {
			String a = i < parts.size() ? parts.get(i) : "0";
			String b = i < other.parts.size() ? other.parts.get(i) : "0";
			int c = comparePart(a, b);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		List<String> significant = new ArrayList<>(parts);
		while (!significant.isEmpty() && isZero(significant.get(significant.size() - 1))) {
			significant.remove(significant.size() - 1);
		}
		int hash = 1;
		for (String part : significant) {
			// Numeric parts hash by value, so 02 and 2 hash alike, just as they compare equal.
			hash = 31 * hash + (isNumber(part) ? Long.valueOf(part).hashCode() : part.hashCode());
		}
		return hash;
	}

	@Override
	public String toString() {
		return text;
	}

	private static int comparePart(String a, String b) {
		if (isNumber(a) && isNumber(b)) {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		}
		// A mixed pair compares as text: 2 against beta is negative, since digits sort before
		// letters.
		return a.compareTo(b);
	}

	private static boolean isNumber(String part) {
		// Parts of 19 digits or more count as text, so Long.parseLong is only called on values
		// that fit in a long.
		return !part.isEmpty() && part.length() < 19 && part.chars().allMatch(Character::isDigit);
	}

	private static boolean isZero(String part) {
		return isNumber(part) && Long.parseLong(part) == 0;
	}
}
