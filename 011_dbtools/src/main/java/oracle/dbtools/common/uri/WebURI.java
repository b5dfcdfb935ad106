/*
 * Escapes a loosely typed URI into ASCII. Each char is kept when it is ASCII and in the allowed
 * set; otherwise its UTF-8 bytes are written as %XX. Equality and hashing use the raw text, so two
 * texts that escape to the same result can still be unequal.
 */
package oracle.dbtools.common.uri;

import java.nio.charset.StandardCharsets;

/**
 * A URI as typed in a browser: characters that are not allowed in a URI, such as spaces, quotes,
 * braces or non-ASCII letters, are accepted and percent-encoded, while existing escapes and the
 * reserved delimiters are kept.
 */
public final class WebURI {
	/**
	 * Because % is kept, existing escapes such as %20 pass through unchanged rather than becoming
	 * %2520.
	 */
	private static final String ALLOWED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			+ "-._~" // unreserved
			+ ":/?#[]@" // general delimiters
			+ "!$&'()*+,;=" // sub-delimiters
			+ "%"; // existing escapes
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final String text;

	private WebURI(String text) {
		this.text = text;
	}

	/**
	 * @param text the text of a URI
	 * @return the URI
	 */
	public static WebURI from(String text) {
		return new WebURI(text);
	}

	/**
	 * @return the URI with every character not allowed in a URI percent-encoded as UTF-8
	 */
	public String toASCIIString() {
		StringBuilder b = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && ALLOWED.indexOf(c) >= 0) {
				b.append(c);
			} else {
				int end = i + 1;
				// A surrogate pair is encoded as one code point, giving four escaped bytes. An
				// unpaired surrogate is encoded alone, and the UTF-8 encoder replaces it with ?.
				if (Character.isHighSurrogate(c) && end < text.length() && Character.isLowSurrogate(text.charAt(end))) {
					end++;
				}
				for (byte octet : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					// Masking after the shift undoes sign extension of the signed byte. For é
					// (U+00E9), whose UTF-8 bytes are C3 A9, the byte 0xC3 is -61, and (-61 >> 4)
					// & 0xF gives C, so the output is %C3%A9.
					b.append('%').append(HEX[(octet >> 4) & 0xF]).append(HEX[octet & 0xF]);
				}
				// Steps past the low surrogate consumed with the pair; the loop's i++ then lands
				// on the char after it.
				i = end - 1;
			}
		}
		return b.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WebURI && text.equals(((WebURI) obj).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
