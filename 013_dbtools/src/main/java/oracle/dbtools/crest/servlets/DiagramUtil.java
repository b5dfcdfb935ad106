/*
 * Formats the current time in UTC; truncating to seconds drops the fraction, so the text never
 * shows milliseconds.
 */
package oracle.dbtools.crest.servlets;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Helpers of the diagram services.
 */
public class DiagramUtil {

	private DiagramUtil() {
	}

	/**
	 * The current time in UTC, ISO-8601 to the second, e.g. 2024-05-01T10:15:30Z.
	 */
	public static String getDateTimeUTC() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}
}
