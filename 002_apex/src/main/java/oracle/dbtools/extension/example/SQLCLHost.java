/*
 * Builds every listener once, then runs each remaining argument as one command line against a
 * single connection and context. Whatever one command leaves in the context is therefore seen by
 * the next. Listeners are tried in the service loader's order.
 */
package oracle.dbtools.extension.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * An example of what the SQL command line does for its extensions: it finds each SQLCLService
 * through the service loader, makes its command listener, and offers the listeners each command
 * line given, in one session; a command no listener handles is run as SQL. The first argument may
 * be the JDBC URL of the database to connect to, such as jdbc:emulator:APEX.
 *
 * <pre>
 * SQLCLHost [jdbc-url] "apex version" "apex validate -input app"
 * </pre>
 */
public final class SQLCLHost {

	private SQLCLHost() {
	}

	public static void main(String[] args) throws Exception {
		List<CommandListener> listeners = new ArrayList<>();
		for (SQLCLService service : ServiceLoader.load(SQLCLService.class)) {
			// Each listener class needs an accessible no-argument constructor; a reflection
			// failure ends main with an exception.
			listeners.add(service.getCommandListener().getDeclaredConstructor().newInstance());
		}
		// A first argument starting with jdbc: is taken as the URL and skipped as a command;
		// otherwise conn stays null.
		int first = args.length > 0 && args[0].startsWith("jdbc:") ? 1 : 0;
		OracleEmulator.register();
		try (Connection conn = first == 1 ? DriverManager.getConnection(args[0]) : null) {
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			ctx.setCurrentConnection(conn);
			for (String line : Arrays.copyOfRange(args, first, args.length)) {
				ISQLCommand cmd = new ScriptParser(line).next();
				// When the parser yields no command, the line counts as handled, so neither the
				// listeners nor the script runner see it.
				boolean handled = cmd == null;
				for (int i = 0; i < listeners.size() && !handled; i++) {
					// Each listener asked gets begin, handle and end in that order, even when it
					// does not handle the command; the first true stops the loop.
					listeners.get(i).beginEvent(conn, ctx, cmd);
					handled = listeners.get(i).handleEvent(conn, ctx, cmd);
					listeners.get(i).endEvent(conn, ctx, cmd);
				}
				if (!handled) {
					new ScriptRunner(conn, ctx.getOutputStream(), ctx).run(cmd);
				}
			}
		}
	}
}
