/*
 * Captures the full printStackTrace output of a throwable, causes included, as a string.
 */
package oracle.dbtools.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for throwables.
 */
public final class Throwables {
	private Throwables() {
	}

	/**
	 * @return the stack trace of the throwable and its causes, as printed by
	 *         {@link Throwable#printStackTrace()}
	 */
	public static String stackTrace(Throwable t) {
		StringWriter text = new StringWriter();
		// Closing the PrintWriter flushes it into the StringWriter before the text is read.
		try (PrintWriter out = new PrintWriter(text)) {
			t.printStackTrace(out);
		}
		return text.toString();
	}
}
