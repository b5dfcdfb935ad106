package oracle.dbtools.common.headers;

/**
 * A header value that may be an HTTP quoted-string (RFC 9110): <code>"a \"b\""</code> has the
 * content <code>a "b"</code>. A value that does not start with a quote is its own content.
 */
public final class QuotedStringValue {
	private final CharSequence content;
	private final boolean quoted;

	private QuotedStringValue(CharSequence content, boolean quoted) {
		this.content = content;
		this.quoted = quoted;
	}

	/**
	 * @param text the value; surrounding white space is ignored
	 * @return the decoded value
	 * @throws IllegalArgumentException if a quoted value has no closing quote
	 */
	public static QuotedStringValue decode(CharSequence text) {
		String value = text.toString().trim();
		if (!value.startsWith("\"")) {
			return new QuotedStringValue(value, false);
		}
		StringBuilder content = new StringBuilder();
		for (int i = 1; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				content.append(value.charAt(++i));
			} else if (c == '"') {
				return new QuotedStringValue(content, true);
			} else {
				content.append(c);
			}
		}
		throw new IllegalArgumentException("Unterminated quoted string: " + value);
	}

	/**
	 * @param content a value
	 * @return the value as a quoted-string
	 */
	public static QuotedStringValue encode(CharSequence content) {
		return new QuotedStringValue(content, true);
	}

	/**
	 * @return the value without quotes and escapes
	 */
	public CharSequence content() {
		return content;
	}

	/**
	 * @return the value as it is written in a header
	 */
	@Override
	public String toString() {
		if (!quoted) {
			return content.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\');
			}
			b.append(c);
		}
		return b.append('"').toString();
	}
}
