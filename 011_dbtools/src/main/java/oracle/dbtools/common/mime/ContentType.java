/*
 * Parses media type text into a lower-cased type and subtype plus a map of parameters kept in
 * their original order. Malformed text is rejected with IllegalContentTypeException. Instances
 * never change, so removeParameter returns a new one. matches compares only type and subtype and
 * treats * as a wildcard, while equals also compares the parameters.
 */
package oracle.dbtools.common.mime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A media type, as in a <code>Content-Type</code> header: a type, a subtype and parameters, such
 * as <code>text/html; charset=UTF-8</code>. Type, subtype and parameter names are compared
 * ignoring case.
 */
public final class ContentType {

	/**
	 * The text is not a media type.
	 */
	public static class IllegalContentTypeException extends IllegalArgumentException {
		private static final long serialVersionUID = 1L;

		public IllegalContentTypeException(String text) {
			super("Not a valid content type: " + text);
		}
	}

	private static final String MULTIPART = "multipart";
	private static final String WILDCARD = "*";

	private final String type;
	private final String subtype;
	/**
	 * Names are lower case but values keep their case, so equals is case-sensitive on values.
	 */
	private final Map<String, String> parameters;

	private ContentType(String type, String subtype, Map<String, String> parameters) {
		this.type = type;
		this.subtype = subtype;
		this.parameters = Collections.unmodifiableMap(parameters);
	}

	/**
	 * @param text a media type, such as <code>application/json; charset=UTF-8</code>
	 * @return the media type, or <code>null</code> for <code>null</code>
	 * @throws IllegalContentTypeException if the text is not a media type
	 */
	public static ContentType contentType(String text) throws IllegalContentTypeException {
		if (text == null) {
			return null;
		}
		// Parameters are separated by semicolons. For example, Text/HTML; Charset="UTF-8" gives
		// type text, subtype html and charset=UTF-8.
		String[] parts = text.split(";");
		String mediaType = parts[0].trim();
		int slash = mediaType.indexOf('/');
		// Rejects text with no slash, a slash first or last, or more than one slash, such as
		// /json, text/ and a/b/c.
		if (slash <= 0 || slash == mediaType.length() - 1 || mediaType.indexOf('/', slash + 1) >= 0) {
			throw new IllegalContentTypeException(text);
		}
		String type = mediaType.substring(0, slash).trim().toLowerCase(Locale.ROOT);
		String subtype = mediaType.substring(slash + 1).trim().toLowerCase(Locale.ROOT);
		// Tokens are checked after trimming, so spaces around the slash are allowed but spaces
		// inside a name are not.
		if (!token(type) || !token(subtype)) {
			throw new IllegalContentTypeException(text);
		}
		Map<String, String> parameters = new LinkedHashMap<>();
		for (int i = 1; i < parts.length; i++) {
			String parameter = parts[i].trim();
			// Empty segments, such as the one in text/html;;charset=x, are skipped.
			if (parameter.isEmpty()) {
				continue;
			}
			int eq = parameter.indexOf('=');
			// A segment with no = or one that starts with = is rejected.
			if (eq <= 0) {
				throw new IllegalContentTypeException(text);
			}
			String name = parameter.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			String value = parameter.substring(eq + 1).trim();
			// Quotes are removed only when there is one at each end.
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			// A repeated name keeps the position of its first occurrence but takes the later
			// value.
			parameters.put(name, value);
		}
		return new ContentType(type, subtype, parameters);
	}

	/**
	 * @return true if the text is a multipart media type, such as <code>multipart/form-data</code>
	 */
	public static boolean isMultipart(String text) {
		try {
			ContentType contentType = contentType(text);
			// Null or unparsable text counts as not multipart.
			return contentType != null && MULTIPART.equals(contentType.type);
		} catch (IllegalContentTypeException e) {
			return false;
		}
	}

	/**
	 * @return the type and subtype, such as <code>application/json</code>
	 */
	public String mediaType() {
		return type + '/' + subtype;
	}

	/**
	 * @return the value of the parameter, or <code>null</code>
	 */
	public String parameter(String name) {
		return parameters.get(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return this media type without the parameter
	 */
	public ContentType removeParameter(String name) {
		Map<String, String> remaining = new LinkedHashMap<>(parameters);
		remaining.remove(name.toLowerCase(Locale.ROOT));
		return new ContentType(type, subtype, remaining);
	}

	/**
	 * @return true if both have the same type and subtype, or one has a wildcard (<code>*</code>)
	 *         where the other has a value; parameters are not compared
	 */
	public boolean matches(ContentType other) {
		if (other == null) {
			return false;
		}
		return part(type, other.type) && part(subtype, other.subtype);
	}

	public String subtype() {
		return subtype;
	}

	public String type() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ContentType)) {
			return false;
		}
		ContentType other = (ContentType) obj;
		return type.equals(other.type) && subtype.equals(other.subtype) && parameters.equals(other.parameters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, subtype, parameters);
	}

	/**
	 * @return the media type with its parameters, such as <code>text/html;charset=UTF-8</code>
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(mediaType());
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			// Parameters are written with no space after the semicolon and no quotes, so a value
			// quoted on input comes back unquoted.
			b.append(';').append(parameter.getKey()).append('=').append(parameter.getValue());
		}
		return b.toString();
	}

	private static boolean part(String a, String b) {
		return WILDCARD.equals(a) || WILDCARD.equals(b) || a.equals(b);
	}

	private static boolean token(String text) {
		if (text.isEmpty()) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Rejects spaces, control characters, non-ASCII characters and the listed separators.
			// * is allowed, which is how wildcards pass.
			if (c <= ' ' || c >= 127 || "()<>@,;:\\\"/[]?={}".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}
}
