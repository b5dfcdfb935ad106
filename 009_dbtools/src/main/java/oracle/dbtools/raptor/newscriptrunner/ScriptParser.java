package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;

/**
 * Splits a script into commands, the way SQL*Plus reads one:
 * <ul>
 * <li>a SQL*Plus command takes one line, continued onto the next by a "-" at the end of the
 * line;</li>
 * <li>a SQL statement ends at a ';' outside quotes and comments, at a line holding only "/", or at
 * the end of the script;</li>
 * <li>a PL/SQL block (DECLARE, BEGIN, a &lt;&lt;label&gt;&gt;, CREATE of a procedure, function,
 * package, trigger, type, library or Java source, WITH FUNCTION) ends at a line holding only "/"
 * or ".", or at the end of the script;</li>
 * <li>a line starting with -- and a comment between /* and *&#47; are commands of their own, and
 * so is a REM line.</li>
 * </ul>
 * Blank lines between commands are skipped, and so is a "/" line that ends no command. Blank lines
 * inside a statement belong to it.
 */
public class ScriptParser implements IScriptParser {

    /** SQL*Plus commands, each with the length of its shortest abbreviation */
    private static final Object[][] SQLPLUS_COMMANDS = {
        { "ACCEPT", 3, StmtSubType.G_S_ACCEPT }, { "ARCHIVE", 7, StmtSubType.G_S_SQLPLUS }, { "ATTRIBUTE", 9, StmtSubType.G_S_SQLPLUS },
        { "BREAK", 3, StmtSubType.G_S_SQLPLUS }, { "BTITLE", 3, StmtSubType.G_S_SQLPLUS }, { "CLEAR", 2, StmtSubType.G_S_SQLPLUS },
        { "COLUMN", 3, StmtSubType.G_S_SQLPLUS }, { "COMPUTE", 4, StmtSubType.G_S_SQLPLUS }, { "CONNECT", 4, StmtSubType.G_S_SQLPLUS },
        { "COPY", 4, StmtSubType.G_S_SQLPLUS }, { "DEFINE", 3, StmtSubType.G_S_DEFINE }, { "DESCRIBE", 4, StmtSubType.G_S_SQLPLUS },
        { "DISCONNECT", 4, StmtSubType.G_S_SQLPLUS }, { "EXECUTE", 4, StmtSubType.G_S_EXECUTE }, { "EXIT", 4, StmtSubType.G_S_EXIT },
        { "QUIT", 4, StmtSubType.G_S_EXIT }, { "HELP", 4, StmtSubType.G_S_SQLPLUS }, { "HOST", 2, StmtSubType.G_S_SQLPLUS },
        { "PASSWORD", 5, StmtSubType.G_S_SQLPLUS }, { "PAUSE", 3, StmtSubType.G_S_SQLPLUS }, { "PRINT", 3, StmtSubType.G_S_SQLPLUS },
        { "PROMPT", 3, StmtSubType.G_S_PROMPT }, { "REPFOOTER", 4, StmtSubType.G_S_SQLPLUS }, { "REPHEADER", 4, StmtSubType.G_S_SQLPLUS },
        { "SET", 3, StmtSubType.G_S_SET }, { "SHOW", 3, StmtSubType.G_S_SQLPLUS }, { "SHUTDOWN", 8, StmtSubType.G_S_SQLPLUS },
        { "SPOOL", 3, StmtSubType.G_S_SQLPLUS }, { "STARTUP", 7, StmtSubType.G_S_SQLPLUS }, { "STORE", 5, StmtSubType.G_S_SQLPLUS },
        { "TIMING", 4, StmtSubType.G_S_SQLPLUS }, { "TTITLE", 3, StmtSubType.G_S_SQLPLUS }, { "UNDEFINE", 5, StmtSubType.G_S_UNDEFINE },
        { "VARIABLE", 3, StmtSubType.G_S_VARIABLE }, { "WHENEVER", 8, StmtSubType.G_S_WHENEVER }, { "CD", 2, StmtSubType.G_S_SQLPLUS } };

    /** the SET options the substitution settings are made with, each with its shortest abbreviation */
    private static final Object[][] SET_OPTIONS = {
        { "DEFINE", 3, StmtSubType.G_S_SET_DEFINE }, { "SCAN", 3, StmtSubType.G_S_SET_SCAN },
        { "CONCAT", 3, StmtSubType.G_S_SET_CONCAT }, { "ESCAPE", 3, StmtSubType.G_S_SET_ESCAPE } };

    private static final String[] PLSQL_UNITS = { "PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER", "TYPE", "LIBRARY", "JAVA" };

    private final Reader reader;
    private String text;
    private int[] lineStarts;
    private int pos;

    public ScriptParser(String script) {
        this(new StringReader(script == null ? "" : script));
    }

    /**
     * The script is read from the reader when the first command is asked for.
     */
    public ScriptParser(Reader reader) {
        this.reader = reader;
    }

    @Override
    public ISQLCommand next() throws IOException {
        if (text == null) {
            load();
        }
        while (true) {
            skipWhitespace();
            if (pos >= text.length()) {
                return null;
            }
            int start = pos;
            int eol = endOfLine(start);
            String line = text.substring(start, eol);
            if (line.startsWith("--")) { //$NON-NLS-1$
                pos = eol;
                return command(StmtType.G_C_COMMENT, StmtSubType.G_S_COMMENT_SQL, null, start, eol);
            }
            if (line.startsWith("/*")) { //$NON-NLS-1$
                int close = text.indexOf("*/", start + 2); //$NON-NLS-1$
                pos = close < 0 ? text.length() : close + 2;
                return command(StmtType.G_C_MULTILINECOMMENT, StmtSubType.G_S_COMMENT_SQL, null, start, pos);
            }
            String trimmed = line.trim();
            if (trimmed.equals("/") || trimmed.equals(".")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Ends no command here: there is nothing to run again.
                pos = eol;
                continue;
            }
            List<String> words = words(start, 6);
            String first = words.isEmpty() ? "" : words.get(0); //$NON-NLS-1$
            if (line.startsWith("@") || matches(first, "START", 3)) { //$NON-NLS-1$ //$NON-NLS-2$
                pos = eol;
                return command(StmtType.G_C_SCRIPT, StmtSubType.G_S_SCRIPT, null, start, eol);
            }
            if (matches(first, "REMARK", 3)) { //$NON-NLS-1$
                pos = eol;
                return command(StmtType.G_C_OLDCOMMENT, StmtSubType.G_S_COMMENT_SQL, null, start, eol);
            }
            StmtSubType sqlplus = line.startsWith("!") || line.startsWith("$") ? StmtSubType.G_S_SQLPLUS : sqlplusCommand(words); //$NON-NLS-1$ //$NON-NLS-2$
            if (sqlplus != null) {
                return sqlplusCommand(start, sqlplus);
            }
            if (isPlsql(line, words)) {
                return plsqlBlock(start, first);
            }
            return sqlStatement(start, words);
        }
    }

    private void load() throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        text = sb.toString();
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                starts.add(i + 1);
            }
        }
        lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * A SQL*Plus command: the rest of the line, joined with the next ones while a line ends with
     * "-".
     */
    private ISQLCommand sqlplusCommand(int start, StmtSubType subType) {
        StringBuilder sql = new StringBuilder();
        int lineStart = start;
        int end;
        while (true) {
            int eol = endOfLine(lineStart);
            String line = stripCR(text.substring(lineStart, eol));
            String content = line.stripTrailing();
            end = eol;
            if (content.endsWith("-") && eol < text.length()) { //$NON-NLS-1$
                sql.append(content, 0, content.length() - 1).append(' ');
                lineStart = eol + 1;
            } else {
                sql.append(content);
                break;
            }
        }
        pos = end;
        return new SQLCommand(StmtType.G_C_SQLPLUS, subType, null, sql.toString().trim(), lineOf(start), lineOf(Math.max(start, end - 1)));
    }

    /**
     * A PL/SQL block: every line up to one holding only "/" or ".".
     */
    private ISQLCommand plsqlBlock(int start, String first) {
        int lineStart = start;
        int end = text.length();
        int next = text.length();
        boolean firstLine = true;
        while (lineStart < text.length()) {
            int eol = endOfLine(lineStart);
            String trimmed = text.substring(lineStart, eol).trim();
            if (!firstLine && (trimmed.equals("/") || trimmed.equals("."))) { //$NON-NLS-1$ //$NON-NLS-2$
                end = lineStart;
                next = eol;
                break;
            }
            firstLine = false;
            lineStart = eol + 1;
        }
        pos = next;
        StmtSubType subType = first.equals("DECLARE") ? StmtSubType.G_S_DECLARE //$NON-NLS-1$
            : first.equals("CREATE") ? StmtSubType.G_S_CREATE_PLSQL //$NON-NLS-1$
            : first.equals("WITH") ? StmtSubType.G_S_WITH : StmtSubType.G_S_BEGIN; //$NON-NLS-1$
        StmtResultType resultType = subType == StmtSubType.G_S_WITH ? StmtResultType.G_R_QUERY : StmtResultType.G_R_NONE;
        StmtType type = subType == StmtSubType.G_S_WITH ? StmtType.G_C_SQL : StmtType.G_C_PLSQL;
        return command(type, subType, resultType, start, end);
    }

    /**
     * A SQL statement: up to a ';' outside quotes and comments, a line holding only "/", or the end
     * of the script.
     */
    private ISQLCommand sqlStatement(int start, List<String> words) {
        int i = start;
        int n = text.length();
        int end = n;
        int next = n;
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\n') {
                int eol = endOfLine(i + 1);
                if (text.substring(i + 1, eol).trim().equals("/")) { //$NON-NLS-1$
                    end = i;
                    next = eol;
                    break;
                }
                i++;
            } else if (c == ';') {
                end = i;
                next = i + 1;
                break;
            } else if (isQQuoteStart(i)) {
                i = skipQQuote(i + 2);
            } else if (c == '\'') {
                i = skipTo(i + 1, '\'');
            } else if (c == '"') {
                i = skipTo(i + 1, '"');
            } else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
                i = endOfLine(i);
            } else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                int close = text.indexOf("*/", i + 2); //$NON-NLS-1$
                i = close < 0 ? n : close + 2;
            } else {
                i++;
            }
        }
        pos = next;
        String first = words.isEmpty() ? "" : words.get(0); //$NON-NLS-1$
        String second = words.size() > 1 ? words.get(1) : ""; //$NON-NLS-1$
        StmtSubType subType = sqlSubType(first, second);
        StmtResultType resultType;
        switch (subType) {
        case G_S_SELECT:
        case G_S_WITH:
            resultType = StmtResultType.G_R_QUERY;
            break;
        case G_S_INSERT:
        case G_S_UPDATE:
        case G_S_DELETE:
        case G_S_MERGE:
            resultType = StmtResultType.G_R_DML;
            break;
        default:
            resultType = StmtResultType.G_R_NONE;
            break;
        }
        StmtType type = subType == StmtSubType.G_S_UNKNOWN ? StmtType.G_C_UNKNOWN : StmtType.G_C_SQL;
        return command(type, subType, resultType, start, end);
    }

    private static StmtSubType sqlSubType(String first, String second) {
        switch (first) {
        case "SELECT": //$NON-NLS-1$
        case "(": //$NON-NLS-1$
            return StmtSubType.G_S_SELECT;
        case "WITH": //$NON-NLS-1$
            return StmtSubType.G_S_WITH;
        case "INSERT": //$NON-NLS-1$
            return StmtSubType.G_S_INSERT;
        case "UPDATE": //$NON-NLS-1$
            return StmtSubType.G_S_UPDATE;
        case "DELETE": //$NON-NLS-1$
            return StmtSubType.G_S_DELETE;
        case "MERGE": //$NON-NLS-1$
            return StmtSubType.G_S_MERGE;
        case "CREATE": //$NON-NLS-1$
            return StmtSubType.G_S_CREATE;
        case "ALTER": //$NON-NLS-1$
            return StmtSubType.G_S_ALTER;
        case "DROP": //$NON-NLS-1$
            return StmtSubType.G_S_DROP;
        case "TRUNCATE": //$NON-NLS-1$
            return StmtSubType.G_S_TRUNCATE;
        case "RENAME": //$NON-NLS-1$
            return StmtSubType.G_S_RENAME;
        case "GRANT": //$NON-NLS-1$
            return StmtSubType.G_S_GRANT;
        case "REVOKE": //$NON-NLS-1$
            return StmtSubType.G_S_REVOKE;
        case "COMMENT": //$NON-NLS-1$
            return StmtSubType.G_S_COMMENT;
        case "ANALYZE": //$NON-NLS-1$
            return StmtSubType.G_S_ANALYZE;
        case "AUDIT": //$NON-NLS-1$
            return StmtSubType.G_S_AUDIT;
        case "NOAUDIT": //$NON-NLS-1$
            return StmtSubType.G_S_NOAUDIT;
        case "PURGE": //$NON-NLS-1$
            return StmtSubType.G_S_PURGE;
        case "FLASHBACK": //$NON-NLS-1$
            return StmtSubType.G_S_FLASHBACK;
        case "COMMIT": //$NON-NLS-1$
            return StmtSubType.G_S_COMMIT;
        case "ROLLBACK": //$NON-NLS-1$
            return StmtSubType.G_S_ROLLBACK_SQL;
        case "SAVEPOINT": //$NON-NLS-1$
            return StmtSubType.G_S_SAVEPOINT;
        case "SET": //$NON-NLS-1$
            return second.equals("TRANSACTION") ? StmtSubType.G_S_SET_TRANSACTION //$NON-NLS-1$
                : second.equals("ROLE") ? StmtSubType.G_S_SET_ROLE : StmtSubType.G_S_SET_CONSTRAINT; //$NON-NLS-1$
        case "CALL": //$NON-NLS-1$
            return StmtSubType.G_S_CALL;
        case "EXPLAIN": //$NON-NLS-1$
            return StmtSubType.G_S_EXPLAIN;
        case "LOCK": //$NON-NLS-1$
            return StmtSubType.G_S_LOCK;
        case "{": //$NON-NLS-1$
            return StmtSubType.G_S_JDBC;
        default:
            return StmtSubType.G_S_UNKNOWN;
        }
    }

    /**
     * @return the subtype of the SQL*Plus command the words start, or null when they start SQL
     */
    private static StmtSubType sqlplusCommand(List<String> words) {
        if (words.isEmpty()) {
            return null;
        }
        String first = words.get(0);
        for (Object[] command : SQLPLUS_COMMANDS) {
            if (matches(first, (String) command[0], (Integer) command[1])) {
                if (command[2] == StmtSubType.G_S_SET) {
                    String second = words.size() > 1 ? words.get(1) : ""; //$NON-NLS-1$
                    if (second.equals("TRANSACTION") || second.equals("ROLE") || second.startsWith("CONSTRAINT")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        return null;
                    }
                    for (Object[] option : SET_OPTIONS) {
                        if (matches(second, (String) option[0], (Integer) option[1])) {
                            return (StmtSubType) option[2];
                        }
                    }
                }
                return (StmtSubType) command[2];
            }
        }
        return null;
    }

    private static boolean isPlsql(String line, List<String> words) {
        if (line.startsWith("<<")) { //$NON-NLS-1$
            return true;
        }
        if (words.isEmpty()) {
            return false;
        }
        String first = words.get(0);
        if (first.equals("DECLARE") || first.equals("BEGIN")) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        if (first.equals("WITH")) { //$NON-NLS-1$
            return words.size() > 1 && (words.get(1).equals("FUNCTION") || words.get(1).equals("PROCEDURE")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!first.equals("CREATE")) { //$NON-NLS-1$
            return false;
        }
        for (int i = 1; i < words.size(); i++) {
            String word = words.get(i);
            switch (word) {
            case "OR": //$NON-NLS-1$
            case "REPLACE": //$NON-NLS-1$
            case "EDITIONABLE": //$NON-NLS-1$
            case "NONEDITIONABLE": //$NON-NLS-1$
            case "EDITIONING": //$NON-NLS-1$
            case "AND": //$NON-NLS-1$
            case "RESOLVE": //$NON-NLS-1$
            case "COMPILE": //$NON-NLS-1$
                continue;
            default:
                for (String unit : PLSQL_UNITS) {
                    if (unit.equals(word)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * @return true when the word is the command or an abbreviation of it no shorter than min
     */
    private static boolean matches(String word, String command, int min) {
        return word.length() >= min && command.startsWith(word);
    }

    /**
     * The first words from the offset, in upper case, across lines, skipping comments; a
     * character that is neither part of a word nor whitespace is a word of its own.
     */
    private List<String> words(int from, int max) {
        List<String> words = new ArrayList<>();
        int i = from;
        int n = text.length();
        while (i < n && words.size() < max) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
                i = endOfLine(i);
            } else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
                int close = text.indexOf("*/", i + 2); //$NON-NLS-1$
                i = close < 0 ? n : close + 2;
            } else if (isWordChar(c)) {
                int j = i;
                while (j < n && isWordChar(text.charAt(j))) {
                    j++;
                }
                words.add(text.substring(i, j).toUpperCase(Locale.ROOT));
                i = j;
            } else {
                words.add(String.valueOf(c));
                i++;
            }
        }
        return words;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /**
     * True at the q of q'...' or nq'...'.
     */
    private boolean isQQuoteStart(int i) {
        char c = text.charAt(i);
        if ((c != 'q' && c != 'Q') || i + 2 >= text.length() || text.charAt(i + 1) != '\'') {
            return false;
        }
        if (!identifierPart(i - 1)) {
            return true;
        }
        char before = text.charAt(i - 1);
        return (before == 'n' || before == 'N') && !identifierPart(i - 2);
    }

    private boolean identifierPart(int index) {
        return index >= 0 && isWordChar(text.charAt(index));
    }

    /**
     * Doubled quotes inside a literal stay inside it.
     */
    private int skipTo(int from, char quote) {
        int i = from;
        while (i < text.length()) {
            if (text.charAt(i) == quote) {
                if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return text.length();
    }

    /**
     * q'[...]' literals, closed by the delimiter's match followed by a quote.
     */
    private int skipQQuote(int delimiterIndex) {
        char open = text.charAt(delimiterIndex);
        char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
        int end = text.indexOf(close + "'", delimiterIndex + 1); //$NON-NLS-1$
        return end < 0 ? text.length() : end + 2;
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private int endOfLine(int from) {
        int eol = text.indexOf('\n', from);
        return eol < 0 ? text.length() : eol;
    }

    private int lineOf(int offset) {
        int low = 0;
        int high = lineStarts.length - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (lineStarts[mid] <= offset) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private static String stripCR(String line) {
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line; //$NON-NLS-1$
    }

    /**
     * The command of the text between the offsets, with trailing whitespace removed.
     */
    private ISQLCommand command(StmtType type, StmtSubType subType, StmtResultType resultType, int start, int end) {
        String sql = text.substring(start, end).stripTrailing();
        int last = start + Math.max(sql.length() - 1, 0);
        return new SQLCommand(type, subType, resultType, sql, lineOf(start), lineOf(last));
    }
}
