/*
 * Builds each JSON object by hand in a StringBuilder. member writes a name and a quoted or null
 * value, and quote escapes text so that each message stays on a single line. The optional parts of
 * a message add members only when they are present.
 */
package oracle.dbtools.common.logging;

import java.io.StringWriter;
import java.util.Optional;

/**
 * Writes each log message as one line of JSON, with its time, level and message, and when present
 * its ECID, tenant, HTTP request and status, timing, and exception with stack trace.
 */
public class JSONLogMessageFormatter extends LogMessage.Serializer {

	@Override
	public String format(LogMessage message) {
		StringBuilder b = new StringBuilder(256);
		b.append('{');
		// Time goes first and is the only member written without a leading comma; every later
		// member adds one. A missing time or level is written as JSON null.
		member(b, "time", message.instant() == null ? null : message.instant().toString(), true);
		member(b, "level", message.level() == null ? null : message.level().getName(), false);
		member(b, "message", message.message(), false);
		message.ecid().ifPresent(ecid -> member(b, "ecid", ecid.toString(), false));
		message.tenant().ifPresent(tenant -> member(b, "tenant", tenant.toString(), false));
		Optional<LogMessage.HttpContext> http = message.http();
		if (http.isPresent()) {
			member(b, "method", http.get().method(), false);
			member(b, "host", http.get().host(), false);
			member(b, "requestTarget", http.get().requestTarget(), false);
			// A status of 0 or less is left out, and the number is written without quotes.
			if (http.get().statusCode() > 0) {
				b.append(",\"status\":").append(http.get().statusCode());
			}
		}
		Optional<LogMessage.TimingContext> timing = message.timing();
		if (timing.isPresent() && timing.get().duration() != null) {
			member(b, "timing", timing.get().name(), false);
			// Only whole milliseconds are written; any fraction is dropped.
			b.append(",\"durationMillis\":").append(timing.get().duration().toMillis());
		}
		Optional<Throwable> thrown = message.thrown();
		if (thrown.isPresent()) {
			StringWriter trace = new StringWriter();
			try {
				JDKLogFormatter.stackTrace(trace, thrown.get());
			} catch (RuntimeException e) {
				trace.write(String.valueOf(thrown.get()));
			}
			member(b, "exception", trace.toString(), false);
		}
		b.append("}\n");
		return b.toString();
	}

	private static void member(StringBuilder b, String name, String value, boolean first) {
		if (!first) {
			b.append(',');
		}
		quote(b, name);
		b.append(':');
		if (value == null) {
			b.append("null");
		} else {
			quote(b, value);
		}
	}

	private static void quote(StringBuilder b, String text) {
		b.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}
}
