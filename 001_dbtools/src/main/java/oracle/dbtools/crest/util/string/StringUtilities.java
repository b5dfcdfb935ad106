/*
 * Converts strings between plain text and the escaped forms used in stored attribute values and
 * JSON text. The JSON encoder also turns '&' and apostrophes into entities. Its decoder therefore
 * resolves the JSON escapes first and then passes the result through the XML reference decoder.
 */
package oracle.dbtools.crest.util.string;

/**
 * String helpers used when model values are written to or read back from XML attributes and
 * JSON strings.
 */
public class StringUtilities {

	private StringUtilities() {
	}

	public static boolean isEmpty(String value) {
		// Whitespace-only counts as empty: null, "" and "  " all give true.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Escapes a value for use inside a JSON string literal (the quotes are not added): '&amp;' and
	 * the apostrophe become the entities &amp;amp; and &amp;apos;, then the JSON specials are
	 * escaped. A null value gives the empty string.
	 */
	public static String encodeAttributeValueJSON(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			// '&' becomes an entity because the JSON decoder finishes with decodeAttributeValue;
			// an input "&lt;" would otherwise come back as "<".
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				// Other control characters below 0x20 take the form backslash, u and four hex
				// digits, e.g. 0001 for character 1.
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses {@link #encodeAttributeValueJSON(String)}: JSON escape sequences are turned back into
	 * the characters they stand for (an unknown escape is kept as it is), then character
	 * references are decoded as in {@link #decodeAttributeValue(String)}.
	 */
	public static String decodeAttributeValueJSON(String value) {
		// Without a backslash only the character references need decoding; null comes back null.
		if (value == null || value.indexOf('\\') < 0) {
			return decodeAttributeValue(value);
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A trailing backslash has nothing after it and is kept as a plain character.
			if (c != '\\' || i + 1 >= value.length()) {
				sb.append(c);
				continue;
			}
			char n = value.charAt(++i);
			switch (n) {
			case '"':
			case '\\':
			case '/':
				sb.append(n);
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				// Four hex digits must exist at i + 1 to i + 4. For the digits 0041, parseInt
				// gives 65 and i skips past the digits.
				if (i + 4 < value.length()) {
					try {
						sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException e) {
						// not an escape: keep as it is
					}
				}
				// Reached when the digits are short or not hex: the backslash and u are kept and
				// the digits are copied as ordinary text.
				sb.append('\\').append(n);
				break;
			default:
				sb.append('\\').append(n);
			}
		}
		return decodeAttributeValue(sb.toString());
	}

	/**
	 * Decodes the XML character references in a stored attribute value (&amp;lt; &amp;gt;
	 * &amp;amp; &amp;quot; &amp;apos; and numeric ones). Text that is not a known reference is kept.
	 */
	public static String decodeAttributeValue(String value) {
		if (value == null || value.indexOf('&') < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			// semi > i + 1 needs at least one character between '&' and ';', so "&;" or a '&' with
			// no later ';' is copied literally, and ref is never empty.
			int semi = c == '&' ? value.indexOf(';', i) : -1;
			if (semi > i + 1) {
				String ref = value.substring(i + 1, semi);
				String rep = null;
				switch (ref) {
				case "lt":
					rep = "<";
					break;
				case "gt":
					rep = ">";
					break;
				case "amp":
					rep = "&";
					break;
				case "quot":
					rep = "\"";
					break;
				case "apos":
					rep = "'";
					break;
				default:
					if (ref.charAt(0) == '#') {
						try {
							// "&#65;" parses 65 as decimal and "&#x41;" parses 41 as hex; both
							// give "A".
							int cp = ref.length() > 1 && (ref.charAt(1) == 'x' || ref.charAt(1) == 'X')
									? Integer.parseInt(ref.substring(2), 16)
									: Integer.parseInt(ref.substring(1));
							rep = new String(Character.toChars(cp));
						} catch (IllegalArgumentException e) {
							rep = null;
						}
					}
				}
				if (rep != null) {
					sb.append(rep);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
