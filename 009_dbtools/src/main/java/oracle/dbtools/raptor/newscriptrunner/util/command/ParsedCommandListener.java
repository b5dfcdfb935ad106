/*
 * Base for script commands whose syntax is described by a Type: matches recognises the command by
 * its first token, parseCommand parses the SQL with that type, loadParams stores option values,
 * and the subclass's handleEvent runs it. On a failed parse the collected errors are printed, then
 * help pages built from the same type. createType is called afresh by matching, parsing, help and
 * getCommand, so it should describe the same command each time.
 */
package oracle.dbtools.raptor.newscriptrunner.util.command;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public abstract class ParsedCommandListener extends CommandListener implements IHelp, Connected {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Returns false for unmatched commands so other listeners can try them.
        if (matches(cmd)) {
            List<String> errors = new ArrayList<>();
            // Parser errors are collected rather than written at once, so they are printed only if
            // parsing yields nothing.
            Optional<ParsedCommand> optParsedCommand = parseCommand(conn, ctx, cmd, errors::add);
            if (optParsedCommand.isPresent()) {
                ParsedCommand parsedCommand = optParsedCommand.get();
                loadParams(ctx, parsedCommand);
                return handleEvent(conn, ctx, cmd, parsedCommand);
            }
            else {
                handleParserErrors(conn, ctx, cmd, errors);
                // The command still counts as handled after reporting errors, so no other listener
                // runs it.
                return true;
            }   
        }
        return false;
    }
    
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {}

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {}

    @Override
    public Type getParserType() {
        return createType();
    }
    
    protected abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd,
            ParsedCommand parsedCommand);

    protected abstract Type createType();

    /**
     * A null name, the default, makes loadParams store nothing.
     */
    protected String getParameterSetName() {
        return null;
    }

    protected Optional<ParsedCommand> parseCommand(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd,
            Consumer<String> errorConsumer) {
        Type type = createType();
        Parser parser = new Parser(type, ctx.getEnvironment());
        return parser.parse(adjustCmdSql(cmd.getSql()), errorConsumer);
    }

    /**
     * Hook for subclasses to rewrite the command text before parsing; the default leaves it as is.
     */
    protected String adjustCmdSql(String cmdSql) {
        return cmdSql;
    }

    protected void loadParams(ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
        if (getParameterSetName() != null) {
            for (Option<?> option: parsedCommand.getType().getOptions()) {
                // Each option is stored under its lower-cased name, so an option named Verbose is
                // read back as verbose within this parameter set.
                ctx.getParameterInstance().putParameter(getParameterSetName(), option.getName().toLowerCase(),
                        parsedCommand.getOptionValue(option.getId()));
            }
        }
    }

    protected void handleParserErrors(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, List<String> errors) {
        if ((errors != null) && !errors.isEmpty()) {
            errors.forEach(ctx::writeln);
            // The help path starts with the upper-cased command name and may gain nested type
            // names found in the command text.
            StringBuilder baseHelpPath = new StringBuilder(getCommand().toUpperCase());
            String helpPath = handleHelpPath(cmd, createType(), baseHelpPath);
            ctx.writeln(getHelp(ctx, helpPath).orElse(""));
        }
    }

    // Appends the nested type names found in the command to the help path
    private String handleHelpPath(ISQLCommand cmd, Type myType, StringBuilder helpPath) {
        // Nested types are tried in order and only the first whose name appears anywhere in the
        // upper-cased SQL is appended, then its own nested types are searched the same way; for
        // CONFIG with nested SHOW holding ALL, "config show all" gives CONFIG/SHOW/ALL.
        if (!myType.getNestedTypes().isEmpty()) {
            for (Type type : myType.getNestedTypes()) {
                if (cmd.getSql().toUpperCase().startsWith(createType().getName().toUpperCase())
                        && cmd.getSql().toUpperCase().contains(type.getName().toUpperCase())) {
                    helpPath.append("/").append(type.getName().toUpperCase());
                    if (!type.getNestedTypes().isEmpty()) {
                        handleHelpPath(cmd, type, helpPath);
                    }
                    return helpPath.toString();
                }
            }
        }
        return helpPath.toString();
    }

    protected HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        // The line size property is read as text and parsed, so it must be present and numeric.
        int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
        HelpPagesBuilder helpPages =
            new HelpPagesBuilder(ctx.getEnvironment())
            .lineSize(lineSize)
            .enableColorCode(ctx.isCommandLine())
            .addHelpContainerFor(this)
            .addPages(new CommandPageAssemblers(type));
        return helpPages.build();
    }

    protected boolean matches(ISQLCommand cmd) {
        Type type = createType();
        String cmdString = cmd.getSql().toUpperCase().trim();
        // Lexing upper-cased text lets the first token be compared directly with upper-cased names
        // and synonyms; a blank command yields no tokens and does not match.
        List<LexerToken> tokens = Lexer.parse(cmdString);
        if (tokens.isEmpty())
            return false;
        if (tokens.get(0).content.equals(type.getName().toUpperCase()))
            return true;
        for (String abbr : type.getSynonyms().get()) {
            if (tokens.get(0).content.equals(abbr.toUpperCase()))
                return true;
        }
        return false;
    }
    
    @Override
    public String getCommand() {
        return createType().getName();
    }
    
    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        // Builds the help pages afresh on each call and looks up the page at pagePath.
        return createHelpPages(ctx, createType()).get(pagePath);
    }
    
    @Override
    public boolean isSqlPlus() {
        return false;
    }
    
    @Override
    public boolean needsConnection() {
        // Commands built on this base require a database connection by default.
        return true;
    }
    
}
