/*
 * Builds Content-Disposition values in one shape: a type, then a quoted ASCII filename with unsafe
 * characters replaced by underscores. When the name has other characters, a filename* parameter
 * follows, percent-encoded from UTF-8. The header setter uses the attachment type directly, while
 * normalize() takes a value set by a user apart into type, name and trailing parameters and
 * rebuilds it through the same disposition().
 */
package oracle.dbtools.http;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Content-Disposition header values.
 */
public final class ContentDisposition {

	private ContentDisposition() {
	}

	/**
	 * Sets the header that has the body saved as a file of the given name. A name that is not
	 * plain ASCII is also given in its RFC 5987 encoded form.
	 */
	public static void contentDispositionAttachmentHeader(HttpServletResponse response, String fileName) {
		response.setHeader(HttpHeader.CONTENT_DISPOSITION.text(), attachment(fileName).toString());
	}

	/**
	 * Writes the file name of a value set by a user (e.g. a PL/SQL procedure) in the form browsers
	 * read alike: a name that is not plain ASCII is added in its encoded form as well.
	 */
	public static CharSequence normalize(CharSequence value) {
		String text = value.toString();
		int at = indexOfIgnoreCase(text, "filename=");
		// A value without filename= is returned unchanged, and so is one that already gives
		// filename*= alongside it.
		if (at == -1 || indexOfIgnoreCase(text, "filename*=") != -1) {
			return text;
		}
		String type = text.substring(0, at).trim();
		// A semicolon left before filename= is dropped, so "inline; filename=a" keeps the type
		// inline.
		if (type.endsWith(";")) {
			type = type.substring(0, type.length() - 1).trim();
		}
		String name = text.substring(at + "filename=".length()).trim();
		// Parameters after the name, from its first semicolon on, are kept verbatim in rest and
		// appended after the rebuilt part.
		int end = name.indexOf(';');
		String rest = end == -1 ? "" : name.substring(end);
		name = end == -1 ? name : name.substring(0, end).trim();
		// Surrounding quotes are removed; a name that is a single quote character is kept, because
		// its length must exceed 1.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}
		// An empty type, as in a value that starts with filename=, becomes attachment.
		return disposition(type.isEmpty() ? "attachment" : type, name) + rest;
	}

	private static StringBuilder attachment(String fileName) {
		return disposition("attachment", fileName);
	}

	private static StringBuilder disposition(String type, String fileName) {
		StringBuilder b = new StringBuilder(type);
		b.append("; filename=\"").append(ascii(fileName)).append('"');
		if (!isAscii(fileName)) {
			b.append("; filename*=UTF-8''").append(encode(fileName));
		}
		return b;
	}

	private static boolean isAscii(String text) {
		for (int i = 0; i < text.length(); ++i) {
			// Only printable ASCII from 0x20 to 0x7e counts, so a tab or any non-ASCII character
			// brings in the encoded form.
			if (text.charAt(i) > 0x7e || text.charAt(i) < 0x20) {
				return false;
			}
		}
		return true;
	}

	private static String ascii(String text) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// A quote or a backslash would break the quoted string, so each also becomes an
			// underscore; a"b.txt gives a_b.txt.
			b.append(c > 0x7e || c < 0x20 || c == '"' || c == '\\' ? '_' : c);
		}
		return b.toString();
	}

	private static String encode(String text) {
		StringBuilder b = new StringBuilder();
		for (byte octet : text.getBytes(StandardCharsets.UTF_8)) {
			// Masking turns the signed byte into 0 to 255, so the UTF-8 byte 0xC3 becomes %C3 and
			// not a negative value.
			int c = octet & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "!#$&+-.^_`|~".indexOf(c) >= 0) {
				b.append((char) c);
			} else {
				b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return b.toString();
	}

	private static int indexOfIgnoreCase(String text, String part) {
		// Lower-casing the whole value lets filename= match FileName= too, and the index found is
		// then used on the original text.
		return text.toLowerCase().indexOf(part);
	}
}
