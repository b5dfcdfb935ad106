/*
 * record formats each message with one shared JDKLogFormatter and prints it to the writer given to
 * using. Levels and message context come from the SinkBase it extends.
 */
package oracle.dbtools.common.logging;

import java.io.PrintWriter;
import java.util.Objects;

/**
 * A {@link LogSink} that prints each message, formatted by {@link JDKLogFormatter}, to a stream
 * such as the standard error of the process.
 */
public class SystemLogSink extends LogMessage.SinkBase<SystemLogSink> implements LogSink {
	private static final JDKLogFormatter FORMATTER = JDKLogFormatter.builder().build();

	private final PrintWriter out;

	private SystemLogSink(LogMessage.SinkContext context, PrintWriter out) {
		super(context);
		this.out = Objects.requireNonNull(out);
	}

	/**
	 * @param context the level, clock and identifiers of the messages
	 * @param out     where the messages are printed
	 */
	public static SystemLogSink using(LogMessage.SinkContext context, PrintWriter out) {
		return new SystemLogSink(context, out);
	}

	@Override
	protected SystemLogSink record(LogMessage.Builder message) {
		String text = FORMATTER.format(message);
		// Locking on the writer keeps concurrent messages from interleaving, and the flush makes
		// each message visible at once.
		synchronized (out) {
			out.print(text);
			// Every message ends with a line break, even if the formatter gave none.
			if (!text.endsWith("\n")) {
				out.println();
			}
			out.flush();
		}
		return this;
	}
}
