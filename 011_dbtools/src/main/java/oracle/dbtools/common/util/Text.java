/*
 * Fixes UTF-8 as the encoding for turning bytes into strings and back, for reading resources and
 * streams, and for servlet responses. It also escapes HTML in two strengths, splits comma lists,
 * checks for digits and truncates text to a byte budget. Null inputs give null or an empty result
 * where a method checks for them.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletResponse;

/**
 * Helpers for text. The product's text encoding is UTF-8.
 */
public final class Text {
	private Text() {
	}

	/**
	 * @return the product's text encoding, UTF-8
	 */
	public static Charset defaultCharset() {
		return StandardCharsets.UTF_8;
	}

	/**
	 * @return the name of the product's text encoding, "UTF-8"
	 */
	public static String defaultEncoding() {
		return defaultCharset().name();
	}

	/**
	 * @return the text split at commas, each item trimmed and empty items left out; an empty array
	 *         for <code>null</code>
	 */
	public static String[] commaDelimited(String text) {
		// Null gives an empty array, not null, so callers can loop without checking.
		if (text == null) {
			return new String[0];
		}
		List<String> items = new ArrayList<>();
		// Blank items from doubled or trailing commas are dropped after trimming: " a, ,b," gives
		// a and b.
		for (String item : text.split(",")) {
			String trimmed = item.trim();
			if (!trimmed.isEmpty()) {
				items.add(trimmed);
			}
		}
		return items.toArray(new String[0]);
	}

	/**
	 * Escapes the characters that have a meaning in HTML: <code>&amp; &lt; &gt; &quot; '</code>.
	 *
	 * @return the escaped text, <code>null</code> for <code>null</code>
	 */
	public static String escapeHtml(String text) {
		return escape(text, true);
	}

	/**
	 * Escapes the characters that start HTML markup or entities, <code>&amp; &lt; &quot; '</code>,
	 * but keeps <code>&gt;</code>, which Markdown uses for quotes.
	 *
	 * @return the escaped text, <code>null</code> for <code>null</code>
	 */
	public static String escapeHtmlKeepMarkdown(String text) {
		return escape(text, false);
	}

	/**
	 * @return the text encoded in the product's encoding
	 */
	public static byte[] getBytes(String text) {
		return text.getBytes(defaultCharset());
	}

	/**
	 * @return true if the text is not empty and holds decimal digits only
	 */
	public static boolean isDigits(CharSequence text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit accepts digits of any script, not only 0 to 9.
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads a text resource in the product's encoding.
	 *
	 * @param type the class the resource name is relative to
	 * @param name the name of the resource
	 * @return the text of the resource
	 * @throws IllegalStateException if the resource cannot be read
	 */
	public static String load(Class<?> type, String name) {
		try (InputStream in = type.getResourceAsStream(name)) {
			// A missing resource yields null from getResourceAsStream, which is turned into an
			// IllegalStateException that names the class.
			if (in == null) {
				throw new IllegalStateException("Resource not found: " + name + " of " + type.getName());
			}
			return toString(in.readAllBytes());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read resource: " + name + " of " + type.getName(), e);
		}
	}

	/**
	 * @return a text of <code>count</code> times the character
	 */
	public static String of(char c, int count) {
		// A negative count gives the empty text instead of an exception.
		char[] chars = new char[Math.max(count, 0)];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	/**
	 * @return a reader of the stream in the product's encoding
	 */
	public static Reader reader(InputStream in) {
		return new InputStreamReader(in, defaultCharset());
	}

	/**
	 * Sets the product's encoding as the character encoding of the response.
	 */
	public static void setCharacterEncoding(ServletResponse response) {
		response.setCharacterEncoding(defaultEncoding());
	}

	/**
	 * @return the text without the suffix, or the text itself if it does not end with it
	 */
	public static String stripSuffix(String text, String suffix) {
		// A null text or suffix returns the text unchanged, and so does an empty suffix.
		if (text != null && suffix != null && text.endsWith(suffix)) {
			return text.substring(0, text.length() - suffix.length());
		}
		return text;
	}

	/**
	 * @return the bytes decoded in the product's encoding
	 */
	public static String toString(byte[] bytes) {
		return new String(bytes, defaultCharset());
	}

	/**
	 * @return the bytes read so far decoded in the product's encoding
	 */
	public static String toString(ByteArrayOutputStream bytes) {
		return toString(bytes.toByteArray());
	}

	/**
	 * Cuts the text so that it fits in <code>maxBytes</code> bytes of the product's encoding,
	 * without splitting a character.
	 *
	 * @return the text, or its longest prefix that fits
	 */
	public static String truncate(CharSequence value, int maxBytes) {
		if (value == null) {
			return null;
		}
		String text = value.toString();
		CharsetEncoder encoder = defaultCharset().newEncoder();
		// The output buffer is the byte budget; a negative budget is treated as zero and gives the
		// empty text.
		ByteBuffer out = ByteBuffer.allocate(Math.max(maxBytes, 0));
		CharBuffer in = CharBuffer.wrap(text);
		// Encoding stops at the first character whose bytes do not fit, leaving in.position() at
		// the end of the last whole character: with maxBytes 4, abcé fits abc, é needs two more
		// bytes, and abc is returned.
		CoderResult result = encoder.encode(in, out, true);
		if (result.isOverflow() || result.isError()) {
			// An error result, such as an unpaired surrogate, also cuts the text at the character
			// that failed.
			return text.substring(0, in.position());
		}
		try {
			// The flush completes the encoding; an overflow here also cuts the text after the
			// characters already encoded.
			result = encoder.flush(out);
			if (result.isOverflow()) {
				return text.substring(0, in.position());
			}
		} catch (IllegalStateException e) {
			// flush is only wrong after an error, handled above
		}
		return text;
	}

	private static String escape(String text, boolean gt) {
		if (text == null) {
			return null;
		}
		// The extra room allows a few escapes before the builder has to grow.
		StringBuilder b = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				// Only > depends on the flag; the other four characters are always escaped.
				b.append(gt ? "&gt;" : ">");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&#39;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}
}
