/*
 * Writes timestamps as UTC ISO 8601 text through Instant, and reads text back by trying parsers
 * from the most specific form to the least. Each failed parse falls through to the next. Only the
 * final JDBC form reports an error, as IllegalArgumentException.
 */
package oracle.dbtools.common.util;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * Timestamps as text, in ISO 8601 form in UTC, such as <code>2024-01-31T12:00:00.5Z</code>.
 */
public final class Timestamps {
	private Timestamps() {
	}

	/**
	 * @return the timestamp as ISO 8601 text in UTC, with its fraction of a second
	 */
	public static String toString(Timestamp timestamp) {
		// Instant.toString prints fraction digits only as needed, in groups of three, and none for
		// whole seconds.
		return timestamp.toInstant().toString();
	}

	/**
	 * @return the time in milliseconds since the epoch as ISO 8601 text in UTC
	 */
	public static String toString(long millis) {
		return Instant.ofEpochMilli(millis).toString();
	}

	/**
	 * @param text ISO 8601 text: an instant (<code>...Z</code>), a date and time with an offset, or
	 *             a local date and time or date, read in the default time zone; the form
	 *             <code>yyyy-mm-dd hh:mm:ss[.f]</code> is accepted too
	 * @return the timestamp
	 * @throws IllegalArgumentException if the text is not a timestamp
	 */
	public static Timestamp toTimestamp(String text) {
		// Null text throws NullPointerException here; surrounding blanks are ignored.
		String t = text.trim();
		try {
			return Timestamp.from(Instant.parse(t));
		} catch (DateTimeParseException e) {
			// try the next form
		}
		try {
			return Timestamp.from(OffsetDateTime.parse(t).toInstant());
		} catch (DateTimeParseException e) {
			// try the next form
		}
		try {
			// Local forms go through Timestamp.valueOf, which reads them in the JVM default time
			// zone.
			return Timestamp.valueOf(LocalDateTime.parse(t));
		} catch (DateTimeParseException e) {
			// try the next form
		}
		try {
			// A bare date becomes midnight at the start of that day.
			return Timestamp.valueOf(LocalDate.parse(t).atStartOfDay());
		} catch (DateTimeParseException e) {
			// try the JDBC escape form
		}
		// This accepts the space-separated JDBC form and throws IllegalArgumentException for
		// anything else.
		return Timestamp.valueOf(t);
	}
}
