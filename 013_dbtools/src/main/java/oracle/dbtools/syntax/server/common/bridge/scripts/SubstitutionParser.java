package oracle.dbtools.syntax.server.common.bridge.scripts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.syntax.server.common.bridge.parser.SqlPlusLexer;
import oracle.dbtools.syntax.server.core.text.Position;
import oracle.dbtools.syntax.utils.core.Ignore;
import oracle.dbtools.syntax.utils.jdbc.OracleDataType;

/**
 * Provides parsing of substitution variables in (SQL) statements.
 */
public class SubstitutionParser {

    /**
     * The default substitution variable start character
     */
    private static final char DEFAULT_START_CHARACTER = '&';

    /**
     * The default substitution variable end character
     */
    private static final char DEFAULT_END_CHARACTER = '.';

    /**
     * The default escape character for substitution variables
     */
    private static final char DEFAULT_ESCAPE_CHARACTER = '\\';

    /**
     * Indicates SQLPlus substitution feature is disabled
     */
    private static final char OFF = '\0';

    /**
     * The second argument appears to be the shortest accepted abbreviation, so NUM matches NUMBER;
     * keywords without it must be written out in full.
     */
    private static final SqlPlusLexer.KeyWord NUMBER = SqlPlusLexer.KeyWord.of("NUMBER", 3);
    private static final SqlPlusLexer.KeyWord CHAR = SqlPlusLexer.KeyWord.of("CHAR");
    private static final SqlPlusLexer.KeyWord DATE = SqlPlusLexer.KeyWord.of("DATE");
    private static final SqlPlusLexer.KeyWord BINARY_FLOAT = SqlPlusLexer.KeyWord.of("BINARY_FLOAT");
    private static final SqlPlusLexer.KeyWord BINARY_DOUBLE = SqlPlusLexer.KeyWord.of("BINARY_DOUBLE");
    private static final SqlPlusLexer.KeyWord FORMAT = SqlPlusLexer.KeyWord.of("FORMAT", 3);
    private static final SqlPlusLexer.KeyWord DEFAULT = SqlPlusLexer.KeyWord.of("DEFAULT", 3);
    private static final SqlPlusLexer.KeyWord PROMPT = SqlPlusLexer.KeyWord.of("PROMPT");
    private static final SqlPlusLexer.KeyWord NO_PROMPT = SqlPlusLexer.KeyWord.of("NOPROMPT", 4);
    private static final SqlPlusLexer.KeyWord HIDE = SqlPlusLexer.KeyWord.of("HIDE");

    /**
     * This is a copy made by the builder and is never changed while parsing; each parse call
     * copies it again into its own working map.
     */
    private final Map<String, String> predefinedVariables;

    private final transient SqlPlusLexer sqlPlusLexer;

    /**
     * The parsing mode indicating how substitution variables are handled.
     */
    private final Mode mode;

    /**
     * These four fields start from the builder but are changed by SET commands during parse, so a
     * parser carries that state into later parse calls and is not suited to concurrent use.
     */
    private char escapeCharacter;
    private boolean enabled;
    private char endCharacter;
    private char startCharacter;

    /**
     * The parsing mode indicates how substitution variables are handled. 
     */
    public enum Mode {

        /**
         * All substitution variables are parsed and returned.
         */
        ALL,

        /**
         * Only substitution variables for which no value is available are returned.
         */
        REQUIRE_PROMPT
    }

    private SubstitutionParser(Builder builder) {
        mode = builder.mode;
        predefinedVariables = builder.predefinedVariables;
        startCharacter = builder.startCharacter;
        endCharacter = builder.endCharacter;
        escapeCharacter = builder.escapeCharacter;
        enabled = builder.enabled;
        sqlPlusLexer = new SqlPlusLexer();
    }

    /**
     * Returns a new builder for the substitution variable parser.
     * @return A new builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a new parser for the specified mode.
     * @param mode The mode 
     * @return The new parser 
     */
    public static SubstitutionParser of(Mode mode) {
        return builder().mode(mode).build();
    }

    /**
     * Returns a new parser for the context of the specified script runner.
     * @param scriptRunnerContext The script runner context
     * @return The new parser
     */
    public static SubstitutionParser of(ScriptRunnerContext scriptRunnerContext) {
        return builder()
                .mode(Mode.REQUIRE_PROMPT)
                .startCharacter(scriptRunnerContext.getSubstitutionChar())
                .endCharacter(scriptRunnerContext.getSubstitutionTerminateChar())
                .escapeCharacter(scriptRunnerContext.getEscapeChar())
                .predefinedVariables(scriptRunnerContext.getMap())
                .build();
    }

    /**
     * Parse the specified text and return the substitution variables, uses a new {@link ReadableReader} using the text.
     * @param text The text to parse
     * @return The substitution variables
     */
    public List<Substitution> parse(CharSequence text) {
        return parse(ReadableReader.of(text));
    }

    /**
     * Parses the specified text command by command and returns the substitution variables after processing all commands. A list (of possibly duplicated) substitution
     * variables is returned. If a substitution variable is already defined, its value is included.
     * @param text The text to parse
     * @return The substitution variables
     */
    public List<Substitution> parse(Readable text) {
        final ArrayList<Substitution> substitutions = new ArrayList<>();
        final Stream<ISQLCommand> commands = SqlCommands.stream(text);
        // Lookups use upper-cased names, so predefined variable keys are expected in upper case to
        // be found.
        final LinkedHashMap<String, String> variables = new LinkedHashMap<>(predefinedVariables);
        // Names whose later uses should no longer count as needing a prompt: a variable already
        // used with a doubled start character, or filled by ACCEPT.
        final LinkedHashSet<Object> promptAlwaysOverride = new LinkedHashSet<>();
        commands.forEach(command -> {
            // Substitutions are collected before the command's own effect is applied, so a DEFINE
            // changes only the commands after it.
            if (usesSubstitution(command)) {
                final List<Substitution> parsedSubstitutions = parseSubstitutions(command);
                for (Substitution substitution : parsedSubstitutions) {
                    final String name = substitution.name();
                    // Names are compared in upper case, so &abc and &ABC share one defined value.
                    final String existingValue = variables.get(name.toUpperCase(Locale.ROOT));
                    if (existingValue != null) {
                        substitution = substitution
                                .withValue(existingValue)
                                .withKind(Substitution.Kind.DEFINED);
                    }

                    // When no prompt is required, skip the substitution variable
                    if (Mode.ALL == this.mode || (existingValue == null && !promptAlwaysOverride.contains(name))) {
                        substitutions.add(substitution);
                    }

                    // Later uses of a prompt-first variable are no longer reported as requiring a prompt
                    if (Substitution.Kind.PROMPT_FIRST == substitution.kind()) {
                        promptAlwaysOverride.add(name);
                    }
                }
            }
            // A command processed while substitution is disabled maps to IGNORED, except SET
            // DEFINE/CONCAT/SCAN/ESCAPE, so a later SET command can turn it back on within this
            // parse.
            final StatementType statementType = statementType(command);
            switch (statementType) {
                case ACCEPT:
                    final Substitution acceptedSubstitution = parseAccept(command);
                    // Accepted variables are reported in every mode, since ACCEPT itself prompts.
                    substitutions.add(acceptedSubstitution);
                    promptAlwaysOverride.add(acceptedSubstitution.name());
                    break;
                case DEFINE:
                    final Map.Entry<String, String> variable = parseDefine(command);
                    if (variable != null) {
                        variables.put(variable.getKey(), variable.getValue());
                    }
                    break;
                case UNDEFINE:
                    final List<String> variableNames = parseUndefine(command);
                    // Names come back from parseUndefine already upper-cased, matching the keys
                    // written by DEFINE.
                    variableNames.forEach(variables::remove);
                    break;
                case SET_DEFINE:
                    final char startCharacter = parseSetDefine(command);
                    // OFF only disables; the old start character is kept.
                    if (OFF == startCharacter) {
                        this.enabled = false;
                    } else {
                        this.startCharacter = startCharacter;
                        this.enabled = true;
                    }
                    break;
                case SET_CONCAT:
                    final char endCharacter = parseSetConcat(command);
                    this.endCharacter = endCharacter;
                    break;
                case SET_SCAN:
                    final boolean enabled = parseSetScan(command);
                    this.enabled = enabled;
                    break;
                case SET_ESCAPE:
                    this.escapeCharacter = parseSetEscape(command);
                    break;
                default:
                    break;
            }
        });
        return substitutions;
    }

    /**
     * Indicates if the given character is a character allowed for substitution names.
     * @param current The character
     * @return true if the indicated character is a valid name character
     */
    private boolean isNameCharacter(int current) {
        // Only ASCII letters, digits and underscore count, so a name ends at the first other
        // character, including non-ASCII letters.
        return (current >= 'a' && current <= 'z') || (current >= 'A' && current <= 'Z') || (current >= '0' && current <= '9') || current == '_';
    }

    /**
     * Checks the specified character to see if it is whitespace &mdash; includes Unicode whitespace characters
     * (besides <code>&#92;t</code>, <code>&#92;r</code> and <code>&#92;n</code>) as well.
     * @param current the character to check.
     * @return true is whitespace otherwise return false.
     */
    private boolean isWhiteSpaceCharacter(int current) {
        return Character.isWhitespace(current);
    }

    /**
     * Parses the specified command as if it was a SQL(Plus) statement. Finds the substitution variables - if any -
     * @param command The command to parse
     * @return The substitution variables or an empty list if no substitution variables have been found
     */
    private List<Substitution> parseSubstitutions(ISQLCommand command) {
        ArrayList<Substitution> substitutions = new ArrayList<>();
        String text = command.getSql();
        Substitution.Builder substitution = null;
        StringBuilder name = new StringBuilder();
        int line = command.getStartLine();
        int column = 0;
        boolean consumeLeadingWhiteSpace = true;
        char ch;

        for (int i = 0; i < text.length(); i++) {
            ch = text.charAt(i);
            // The start character is only detected when no substitution is open; escapes are not
            // checked here, only in usesSubstitution.
            if (substitution == null && startCharacter == ch) {
                final Position start = Position.of(line, column);
                substitution = Substitution.builder()
                        .kind(Substitution.Kind.PROMPT_ALWAYS)
                        .start(start);
                name.setLength(0);
                // A doubled start character such as &&name is one PROMPT_FIRST marker, not two
                // substitutions; the second character is skipped and counted in the column.
                if (i < text.length() - 1) {
                    char nextCh = text.charAt(i + 1);
                    if (startCharacter == nextCh) {
                        substitution.kind(Substitution.Kind.PROMPT_FIRST);
                        i++;
                        column++;
                    }
                }
            } else if (substitution != null && (!consumeLeadingWhiteSpace || !isWhiteSpaceCharacter(ch))) {
                consumeLeadingWhiteSpace = false;
                // The end character closes the name even if it is also a name character; the
                // character that ends the name is not re-examined as a new start.
                if (endCharacter != ch && isNameCharacter(ch)) {
                    // &name or &name. -> name
                    name.append(ch);
                } else {
                    // End of the name reached, complete the substitution
                    final Position end = Position.of(line, column);
                    final String n = name.toString();
                    substitutions.add(substitution.name(n).end(end).build());
                    substitution = null;
                    name.setLength(0);
                }
            }
            // Lines count from the command's start line, and columns restart at 0 after each
            // newline.
            if ('\n' == ch) {
                line++;
                column = 0;
            } else {
                column++;
            }
        }
        // A name that runs to the end of the text is closed there; a lone & at the end gives an
        // empty name.
        if (substitution != null) {
            final Position end = Position.of(line, column);
            final String n = name.toString();
            substitutions.add(substitution.name(n).end(end).build());
            name.setLength(0);
        }
        return substitutions;
        
    }

    /**
     * Returns the substitution escape character
     * @param command The statement
     * @return The substitution escape charater
     */
    private char parseSetEscape(ISQLCommand command) {
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());
        // Exactly three tokens are expected (SET ESCAPE value); any other form keeps the current
        // escape character.
        if (tokens.size() == 3) {
            final String value = unquote(tokens.get(2).toString().strip());
            // Both ON and OFF reset to the default escape character; only the first character of
            // any other value is used.
            if ("on".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value)) {
                return DEFAULT_ESCAPE_CHARACTER;
            }
            return value.charAt(0);
        }
        return this.escapeCharacter;
    }

    /**
     * Returns the effective substitution terminator character
     * @param command The SET CONCAT statement
     * @return The substitute terminator character
     */
    private char parseSetConcat(ISQLCommand command) {
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());
        if (tokens.size() == 3) {
            final String value = unquote(tokens.get(2).toString().strip());
            // ON restores the default terminator, OFF keeps the current one, and any other value
            // sets its first character.
            if ("on".equalsIgnoreCase(value)) {
                return DEFAULT_END_CHARACTER;
            } else if ("off".equalsIgnoreCase(value)) {
                // Keep the current state
                return endCharacter;
            }
            return value.charAt(0);
        }
        return this.endCharacter;
    }

    /**
     * Returns the effective substitution start character, returns the current substitution start character if it cannot be extracted from the statement.
     * @param command The SET DEFINE statement
     * @return The substitution start character
     */
    private char parseSetDefine(ISQLCommand command) {
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());
        if (tokens.size() == 3) {
            final String value = unquote(tokens.get(2).toString().strip());
            final char startCharacter;
            if ("on".equalsIgnoreCase(value)) {
                startCharacter = DEFAULT_START_CHARACTER;
            } else if ("off".equalsIgnoreCase(value)) {
                startCharacter = OFF;
            } else {
                startCharacter = value.charAt(0);
            }
            return startCharacter;
        }
        return this.startCharacter;
    }

    /**
     * Returns the new SET SCAN state (ON/OFF)
     * @param command The statement to parse
     * @return true if ON
     */
    private boolean parseSetScan(ISQLCommand command) {
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());
        if (tokens.size() == 3) {
            // The value is not unquoted here, so a quoted 'ON' turns scanning off.
            final String value = tokens.get(2).toString().strip();
            return "ON".equalsIgnoreCase(value);
        }
        return this.enabled;
    }

    /**
     * Returns the names of the variable(s) specified in the UNDEFINE statement.
     * @param command The UNDEFINE statement
     * @return The upper-cased names of the substitution variables to undefine
     */
    private List<String> parseUndefine(ISQLCommand command) {
        ArrayList<String> undefined = new ArrayList<>();
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());

        // UNDEFINE name ...
        if (tokens.size() > 1) {
            // Every token after UNDEFINE is taken as a name, so several variables can be removed
            // at once.
            for (int i = 1; i < tokens.size(); i++) {
                final String name = tokens.get(i).toString();
                undefined.add(name.toUpperCase(Locale.ROOT));
            }
        }
        return undefined;
    }

    /**
     * Returns the definition for the given DEFINE statement. 
     * @param command The statement
     * @return The definition, or null if the statement does not define a value
     */
    private Map.Entry<String, String> parseDefine(ISQLCommand command) {
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());

        // DEFINE name = 'abc'
        if (tokens.size() == 4) {
            final String name = tokens.get(1).toString();
            final String value = unquote(tokens.get(3).toString());
            return Map.entry(name.toUpperCase(Locale.ROOT), value);
        }
        return null;
    }

    /**
     * Removes the enclosing single quotes from the text.
     * @param text the text to process.
     * @return the unquoted text or text directly if text does not start and end with a single quote.
     */
    private String unquote(String text) {
        // Fails on an empty string; a single quote on its own becomes an empty string.
        if ('\'' == text.charAt(0) && '\'' == text.charAt(text.length() - 1)) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * Parses the substitution parmaters specified by the the ACCEPT statement and returns the corresponding substitution .
     * @param command The ACCEPT statement
     * @return The substitution
     */
    private Substitution parseAccept(ISQLCommand command) {
        final List<SqlPlusLexer.Token> tokens = sqlPlusLexer.parseFully(command.getSql());
        final Substitution.Builder substitution = Substitution.builder().kind(Substitution.Kind.ACCEPT);

        // ACCEPT <name> ....
        final String name = tokens.get(1).toString();
        substitution.name(name);

        // Default type is CHAR
        substitution.dataType(OracleDataType.CHAR.toString());

        // NUMBER, CHAR, DATE, BINARY_FLOAT, BINARY_DOUBLE
        if (NUMBER.indexOf(tokens) != -1) {
            substitution.dataType(OracleDataType.NUMBER.toString());
        } else if (CHAR.indexOf(tokens) != -1) {
            substitution.dataType(OracleDataType.CHAR.toString());
        } else if (DATE.indexOf(tokens) != -1) {
            substitution.dataType(OracleDataType.DATE.toString());
        } else if (BINARY_FLOAT.indexOf(tokens) != -1) {
            substitution.dataType(OracleDataType.BINARY_FLOAT.toString());
        } else if (BINARY_DOUBLE.indexOf(tokens) != -1) {
            substitution.dataType(OracleDataType.BINARY_DOUBLE.toString());
        }

        // FORMAT
        final int formatIndex = FORMAT.indexOf(tokens);
        if (formatIndex != -1) {
            // The keyword is assumed to be followed by a value token; a trailing keyword fails
            // here.
            final String format = tokens.get(formatIndex + 1).toString();
            substitution.format(unquote(format));
        }

        // DEFAULT
        final int defaultIndex = DEFAULT.indexOf(tokens);
        if (defaultIndex != -1) {
            final String defaultValue = tokens.get(defaultIndex + 1).toString();
            substitution.defaultValue(unquote(defaultValue));
        }

        // PROMPT
        final int promptIndex = PROMPT.indexOf(tokens);
        if (promptIndex != -1) {
            final String prompt = tokens.get(promptIndex + 1).toString();
            substitution.prompt(unquote(prompt));
        }

        // NOPROMPT
        if (NO_PROMPT.indexOf(tokens) != -1) {
            substitution.prompt(null);
        }

        // HIDE
        if (HIDE.indexOf(tokens) != -1) {
            substitution.echoMode(Substitution.EchoMode.HIDDEN);
        }
        return substitution.build();
    }

    /**
     * Indicates if the statement is a SET DEFINE/CONCAT/ESCAPE/SCAN statement
     * @param command The statement to check
     * @return true if the specified SQL*Plus statement is a SET DEFINE/CONCAT/ESCAPE/SCAN statement.
     */
    private boolean isSetDefineOrConcatOrScanOrEscape(ISQLCommand command) {
        final SQLCommand.StmtType stmtType = command.getStmtType();
        if (SQLCommand.StmtType.G_C_SQLPLUS == stmtType) {
            final SQLCommand.StmtSubType stmtSubType = command.getStmtSubType();
            switch (stmtSubType) {
                case G_S_SET_CONCAT:
                case G_S_SET_SCAN:
                case G_S_SET_DEFINE:
                case G_S_SET_ESCAPE:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Indicates if the statement contains an unescaped substitution start character.
     * @param command The statement to check
     * @return true if substitution is enabled and the statement uses a substitution variable
     */
    private boolean usesSubstitution(ISQLCommand command) {
        // SET DEFINE/CONCAT/SCAN/ESCAPE commands are never scanned, since their argument is often
        // the start character itself.
        if (this.enabled && !isSetDefineOrConcatOrScanOrEscape(command)) {
            final String text = command.getSql();
            int startSubstitution = text.indexOf(startCharacter);
            while (startSubstitution != -1) {
                // Return true when the substitution character is the first character in the program code
                if (startSubstitution == 0) {
                    return true;
                }

                // A substitution character is escaped by the escape character, hence the substitution character is ignored
                final char maybeEscaped = text.charAt(startSubstitution - 1);
                final boolean escaped = escapeCharacter == maybeEscaped;
                if (!escaped) {
                    return true;
                }
                startSubstitution = text.indexOf(startCharacter, startSubstitution + 1);
            }
            // No substitution found
            return false;
        }
        return false;
    }

    /**
     * Returns the statement type
     * @param command The statement
     * @return The type of statement
     */
    private StatementType statementType(ISQLCommand command) {
        if (this.enabled || isSetDefineOrConcatOrScanOrEscape(command)) {
            final SQLCommand.StmtType stmtType = command.getStmtType();
            if (SQLCommand.StmtType.G_C_SQLPLUS == stmtType) {
                final SQLCommand.StmtSubType stmtSubType = command.getStmtSubType();
                switch (stmtSubType) {
                    case G_S_SET_CONCAT: return StatementType.SET_CONCAT;
                    case G_S_SET_SCAN: return StatementType.SET_SCAN;
                    case G_S_SET_DEFINE: return StatementType.SET_DEFINE;
                    case G_S_SET_ESCAPE: return StatementType.SET_ESCAPE;
                    case G_S_ACCEPT: return StatementType.ACCEPT;
                    case G_S_DEFINE: return StatementType.DEFINE;
                    case G_S_UNDEFINE: return StatementType.UNDEFINE;
                    default:
                        break;
                }
            }
        }
        return StatementType.IGNORED;
    }
    
    /**
     * SQL*Plus statement types for substitution variables.
     */
    private enum StatementType {
        ACCEPT,
        DEFINE,
        UNDEFINE,
        SET_DEFINE,
        SET_CONCAT,
        SET_SCAN,
        /**
         * SUBSTITUTION is not returned by statementType.
         */
        SUBSTITUTION,
        IGNORED,
        SET_ESCAPE
    }
    
    /**
     * The helper class for building a new substitution variable parser.
     */
    public static final class Builder {
        
        private final Map<String, String> predefinedVariables;
        private char startCharacter;
        private char endCharacter;
        private boolean enabled;
        private char escapeCharacter;
        private Mode mode;

        private Builder() {
            // A TreeMap keeps the predefined variables sorted by name, so the parser's working
            // copy is built in that order.
            predefinedVariables = new TreeMap<>();
            startCharacter = DEFAULT_START_CHARACTER;
            endCharacter = DEFAULT_END_CHARACTER;
            enabled = true;
            escapeCharacter = DEFAULT_ESCAPE_CHARACTER;
        }

        /**
         * Sets the mode to use for the parser.
         * @param mode the mode to use
         * @return This builder
         */
        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Adds a predefined variable and its (optional) value. If the value is null, the predefined variable is marked
         * as undefined.
         * @param name The variable name
         * @param value The value of the variable, or null to indicate that the variable is marked as undefined
         * @return this builder
         */
        @Ignore
        public Builder predefinedVariable(CharSequence name, CharSequence value) {
            // A null value removes the name, so a later entry can cancel an earlier one; a null
            // name fails.
            if (value == null) {
                predefinedVariables.remove(name.toString());
            } else {
                predefinedVariables.put(name.toString(), value.toString());
            }
            return this;
        }

        /**
         * Sets the predefined variables
         * @param predefinedVariables The predefined variables
         * @return This builder
         */
        public Builder predefinedVariables(Map<String, String> predefinedVariables) {
            predefinedVariables.forEach(this::predefinedVariable);
            return this;
        }

        /**
         * Sets the substitution character
         * @param startCharacter The character used to mark the start of the substitution variable
         * @return This builder
         */
        public Builder startCharacter(char startCharacter) {
            this.startCharacter = startCharacter;
            return this;
        }

        /**
         * Enables or disables substitution variable parsing.
         * @param enabled true to enable, false to disable substitutions
         * @return This builder
         */
        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        
        /**
         * Sets the substitution variable termination character, which is used to indicate that the end of the substitution variable name is reached
         * independent of specified name characters.
         * @param endCharacter The end terminator character
         * @return This builder
         */
        public Builder endCharacter(char endCharacter) {
            this.endCharacter = endCharacter;
            return this;
        }
        
        /**
         * Sets the substitution variable escape character, which causes a directly following substitution marker to be ignored.
         * @param escapeCharacter The escape character
         * @return This builder
         */
        public Builder escapeCharacter(char escapeCharacter) {
            this.escapeCharacter = escapeCharacter;
            return this;
        }

        /**
         * Creates a new substitution variable parser using the settings specified in this builder.
         * @return The new parser
         */
        public SubstitutionParser build() {
            return new SubstitutionParser(this);
        }
    }
    
}
