/*
 * Adds an APEX command to the SQLcl script runner. handleEvent claims statements that start with
 * apex or ax, parses them against the ApexOptions grammar and wraps the result in a
 * MutableCommand. It then hands the command to an APEXExport or an APEXLangHandler, depending on
 * the subcommand. Every subcommand except VALIDATE and GENERATE needs an open connection with APEX
 * installed. Help pages are built from the same grammar, and the static ctx field holds the
 * context of the latest call.
 */
package oracle.dbtools.extension.apex.command;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.core.APEXLangHandler;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class ApexCommand extends CommandListener implements IHelp, SQLCLService, Connected {
	/**
	 * Overwritten at the start of every handleEvent call, so it holds the context of the most
	 * recent APEX statement and is shared by all instances.
	 */
	public static ScriptRunnerContext ctx;

	@Override
	public String getCommand() {
		return "APEX";
	}

	/**
	 * Joins the message of e and of each exception in its cause chain, each followed by CRLF. For
	 * "A" caused by "B" the result is "A\r\nB\r\n", and a missing message is written as "null".
	 */
	public static String exceptionToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.print(e.getMessage() + "\r\n");
		while (null != e.getCause()) {
			e = (Exception) e.getCause();
			pw.print(e.getMessage() + "\r\n");
		}
		pw.flush();
		return sw.toString();
	}

	/**
	 * The APEXExport constructor may already fail on the command's parameters or on a missing
	 * application, which is why this method declares both exceptions.
	 */
	private static APEXExport getApexExporter(Connection conn, ScriptRunnerContext ctx, MutableCommand command)
			throws InvalidParameterException, AppNotInstalledException {
		return new APEXExport(command, ctx, conn);
	}

	/**
	 * Binds the handler to the command, the context, the context's output stream and the
	 * connection, which is null when VALIDATE or GENERATE run without one.
	 */
	private static APEXLangHandler getAPEXLangHandler(Connection conn, ScriptRunnerContext ctx, MutableCommand command) {
		APEXLangHandler apexLangCommandHandler = new APEXLangHandler(command);
		apexLangCommandHandler.setCtx(ctx);
		apexLangCommandHandler.setConnection(conn);
		apexLangCommandHandler.setOutStream(ctx.getOutputStream());
		return apexLangCommandHandler;
	}

	@Override
	public Type getParserType() {
		return ApexOptions.getCommandType();
	}

	@Override
	public void beginEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand iSQLCommand) {
	}

	@Override
	public void endEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand iSQLCommand) {
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return this.getClass();
	}

	@Override
	public String getExtensionDescription() {
		return ApexMessages.getString("EXT_DESC");
	}

	@Override
	public String getExtensionName() {
		return "APEX";
	}

	@Override
	public String getExtensionVersion() {
		return ApexMessages.getString("SQLclVersion.VERSION");
	}

	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		return this.createHelpPages(ctx).get(pagePath);
	}

	@Override
	public boolean handleEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand command) {
		ApexCommand.ctx = ctx;
		// The test runs on lowered text with whitespace removed, so "APEX export" becomes
		// "apexexport" and matches the apex prefix.
		if (!(command.getLoweredTrimmedNoWhitespaceSQL().startsWith("apex")
				|| command.getLoweredTrimmedNoWhitespaceSQL().startsWith("ax"))) {
			return false;
		}
		// Sets the process-wide user.dir property to what ctx returns for an empty path; the
		// change stays in effect for the rest of the JVM.
		System.setProperty("user.dir", ctx.prependCD(""));
		try {
			Parser parser = new Parser(ApexOptions.getCommandType(), ctx.getEnvironment());
			// Parse errors are written straight to the output. An empty result means they were
			// already reported, so the statement still counts as handled.
			Optional<ParsedCommand> optParsedCommand = parser.parse(command.getSql(), (error) -> {ctx.write(error+"\n");  });
			if (optParsedCommand.isEmpty()) {
				return true;
			}

			MutableCommand parsedCommand = new MutableCommand(optParsedCommand.get());

			Id c = parsedCommand.getType().getId();
			// VALIDATE and GENERATE work without a database. All other subcommands first need a
			// connection and a successful newApexVersion call; otherwise a message is printed and
			// the statement ends here.
			if ((ApexOptions.Symbol.VALIDATE != c && ApexOptions.Symbol.GENERATE != c)) {
				if (null == connection) {
					ctx.writeln(ApexMessages.getString("NOT_CONNECTED"));
					ctx.errorLog(ctx.getSourceRef(), ApexMessages.getString("NOT_CONNECTED"), command.getSql());
					return true;
				}
				try {
					QueryUtils.newApexVersion(connection);

				} catch (AppNotInstalledException e) {
					ctx.write(ApexMessages.getString("NOT_INSTALLED") + "\n");
					return true;
				}
			}
			
			// apexExport is null only when connection is null. Past the check above, that can only
			// happen for VALIDATE or GENERATE, and those branches use apexLangHandler instead.
			APEXExport apexExport = null == connection?null:getApexExporter(connection, ctx, parsedCommand);
			APEXLangHandler apexLangHandler = getAPEXLangHandler(connection, ctx, parsedCommand);
			if (ApexOptions.Symbol.LIST == c) {
					apexExport.list();
					ctx.write(System.lineSeparator());
				}
			else if (ApexOptions.Symbol.LOG == c) {
				String report = "apex.log";
				ApexUtil.printList(connection, ctx, "apex.log");
				ctx.write(System.lineSeparator());
			} 
			
			else if (ApexOptions.Symbol.EXPORT == c) {
					apexExport.doCapture();
					ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_FEEDBACK == c) {
				apexExport.exportFeedback();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_WORKSPACE == c) {
				apexExport.exportWorkspace();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_ALL_WORKSPACES == c) {
				apexExport.exportAllWorkspaces();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_STATIC_FILES == c) {
				apexExport.exportStaticFiles();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_APPLICATION == c) {
				apexExport.exportApplication(false);
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_INSTANCE == c) {
				apexExport.exportInstance();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_COMPONENTS == c) {
				apexExport.exportComponents();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS == c) {
				apexExport.exportAllApplications();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.VERSION == c) {
				// VERSION prints QueryUtils._version. It reaches this point only after
				// newApexVersion has run on the connection.
				ctx.writeln(ApexMessages.format("VERSION_MSG", QueryUtils._version));
			} 					
			else if (ApexOptions.Symbol.VALIDATE == c) {
				apexLangHandler.Validate();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.IMPORT == c) {
				apexLangHandler.Import();
				ctx.write(System.lineSeparator());
			} 
			else if (ApexOptions.Symbol.GENERATE == c) {
				apexLangHandler.Generate();
				ctx.write(System.lineSeparator());
			} 				
			else {
				// Any command type not matched above prints the APEX help page, or just a newline
				// if no such page exists.
				ctx.write(getHelp(ctx, "APEX").orElse("")+"\n");
			}
			// When exitwhendone is set in apex.parms, the whole JVM stops: with status 0 after a
			// successful command, and with status 1 after a caught failure.
			if (ctx.getParameterInstance().getParameterAsBoolean("apex.parms", "exitwhendone")) {
				System.exit(0);
			}
			return true;
		} catch (SQLException | IOException | InvalidParameterException | InvalidApexExportException
				| AppNotInstalledException | ApexQueryException | OutputBufferNotInitialized e) {
			// In debug mode, the apex.parms parameter table and the full stack trace are printed
			// before the plain message.
			if (ApexUtil.isDebug(ctx)) {
				ctx.write("PARMS---------------------------------------------------");
				ctx.getParameterInstance().printParametersAsTable("apex.parms");
				ctx.write("ERROR---------------------------------------------------");
				ctx.write(Throwables.getStackTraceAsString(e));
			}
			ctx.writeln(e.getMessage());
			if (ctx.getParameterInstance().getParameterAsBoolean("apex.parms", "exitwhendone")) {
				System.exit(1);
			}
			return true;
		}

		
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public String getDescription() {
		
		return ApexMessages.getString("EXT_DESC");
	}

	@Override
	public boolean needsConnection() {
		return true;
	}

	/**
	 * Pages come from the same ApexOptions grammar the parser uses. They are sorted
	 * alphabetically, with color codes only when running on the command line.
	 */
	private HelpPages createHelpPages(ScriptRunnerContext ctx) {
		return (new HelpPagesBuilder(ctx.getEnvironment())).alphaSort().enableColorCode(ctx.isCommandLine())
				.addHelpContainerFor(this)
				.addPages(new CommandPageAssemblers(ApexOptions.getCommandType(), new Type[0])).build();
	}
}
