/*
 * Builds a StringReader over the text's string form, with an empty string for null, so callers
 * never receive null.
 */
package oracle.dbtools.common.util;

import java.io.Reader;
import java.io.StringReader;

/**
 * Creates readers.
 */
public final class Readers {
	private Readers() {
	}

	/**
	 * @return a reader of the text, of nothing for null
	 */
	public static Reader reader(CharSequence text) {
		return new StringReader(text == null ? "" : text.toString());
	}
}
