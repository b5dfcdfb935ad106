/*
 * Converts text to and from percent-encoded form by working on its UTF-8 bytes. encode escapes
 * every byte outside the unreserved set, and decode turns escapes back into bytes and rebuilds the
 * whole byte sequence as UTF-8.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of text in URLs (RFC 3986), in UTF-8. Only the unreserved characters
 * <code>A-Z a-z 0-9 - . _ ~</code> are left as they are, so an encoded text is safe in a path
 * segment, a query parameter or a form field. <code>+</code> is not read as a space.
 */
public final class URLEncoding {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private URLEncoding() {
	}

	/**
	 * @return the text percent-encoded; <code>null</code> for <code>null</code>
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(text.length() + 16);
		for (byte octet : text.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed, so the mask maps them to 0..255: the UTF-8 bytes of "é" give
			// 195 and 169, never a negative index.
			int c = octet & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_'
					|| c == '~') {
				b.append((char) c);
			} else {
				// The high and low four bits pick the two hex digits, so a space, 32, becomes
				// "%20".
				b.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
			}
		}
		return b.toString();
	}

	/**
	 * @return the text with its percent escapes decoded as UTF-8; <code>null</code> for
	 *         <code>null</code>
	 * @throws IllegalArgumentException if an escape is not two hexadecimal digits
	 */
	public static String decode(String text) {
		// Text without escapes is returned as given, so "+" stays "+".
		if (text == null || text.indexOf('%') < 0) {
			return text;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%') {
				// Two characters must follow the percent sign: "a%4" fails here, while "a%41"
				// decodes to "aA".
				if (i + 2 >= text.length()) {
					throw new IllegalArgumentException("Incomplete escape in: " + text);
				}
				int hi = Character.digit(text.charAt(i + 1), 16);
				int lo = Character.digit(text.charAt(i + 2), 16);
				if (hi < 0 || lo < 0) {
					throw new IllegalArgumentException("Illegal escape in: " + text);
				}
				bytes.write((hi << 4) | lo);
				i += 2;
			} else {
				// Plain characters are turned back into UTF-8 bytes so they can join the decoded
				// bytes. A surrogate pair is encoded together, since each half alone would not
				// encode to the pair's four bytes.
				byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				if (Character.isHighSurrogate(c) && i + 1 < text.length()) {
					encoded = text.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
					i++;
				}
				bytes.write(encoded, 0, encoded.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
