/*
 * Routes log records by level: INFO and above are written to a console for the user, and finer
 * ones are passed to a wrapped Log. isLoggable and log apply the same INFO threshold, so a caller
 * that checks first sees exactly what log will deliver.
 */
package oracle.dbtools.cmdline;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The log of a command as the user sees it: messages at {@link Level#INFO} and above are printed
 * plainly on the console, with the stack trace of any throwable; finer messages go to the
 * underlying log only.
 */
@Provides(CommandLineLog.class)
public class CommandLineLog implements Log {

	/**
	 * @param console where the messages are printed
	 * @param log     where the finer messages go
	 */
	@Inject
	public CommandLineLog(CommandConsole console, Log log) {
		// The cast selects the Console overload; without it this call would resolve to this same
		// constructor.
		this((Console) console, log);
	}

	/**
	 * @param console where the messages are printed
	 * @param log     where the finer messages go
	 */
	public CommandLineLog(Console console, Log log) {
		this.console = console;
		this.log = log;
	}

	@Override
	public boolean isLoggable(Level level) {
		return level.intValue() >= Level.INFO.intValue() || log.isLoggable(level);
	}

	@Override
	public void log(Level level, String message, Throwable thrown) {
		// For example WARNING (900) reaches the console while FINE (500) goes to the wrapped log;
		// with no console everything goes there.
		if (level.intValue() < Level.INFO.intValue() || console == null) {
			log.log(level, message, thrown);
			return;
		}
		try {
			if (message != null) {
				console.printToCommandLine(message);
			}
			if (thrown != null) {
				StringWriter trace = new StringWriter();
				thrown.printStackTrace(new PrintWriter(trace));
				console.append(trace.toString());
			}
		} catch (IOException e) {
			// A failed console write hands the whole record, message and throwable, to the wrapped
			// log instead.
			log.log(level, message, thrown);
		}
	}

	@Override
	public String toString() {
		return "CommandLineLog [log=" + log + "]";
	}

	private final Console console;
	private final Log log;
}
