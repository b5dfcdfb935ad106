/*
 * format tokenizes the whole input once, cuts the tokens into statements at terminators, and sends
 * each statement to layOut when its first word is in LAID_OUT, otherwise to recase. Both take the
 * case of every word from word, which reads the shared options map on each call, so options set
 * before format apply to the whole text. layOut keeps a stack of Level, one per open parenthesis,
 * and writes through Lines, which owns spacing, line breaks and indentation.
 */
package oracle.dbtools.app;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Formats SQL text. Keywords are written in the case of the option kwCase (UPPER by default) and
 * other unquoted identifiers in that of idCase (as written by default). A query or DML statement
 * is laid out a clause a line: the clause's keyword on its own line and its items below it,
 * indented, one a line, as are the AND and OR of its conditions and the joins of its FROM clause;
 * a subquery is indented within its parentheses. Other statements, such as PL/SQL, keep their
 * layout and only have their case changed. Literals, quoted identifiers and comments are kept as
 * written.
 */
public class Format {

    /**
     * The case words are written in.
     */
    public enum Case {
        /**
         * NONE keeps a word exactly as written.
         */
        UPPER, LOWER, INITCAP, NONE
    }

    /** the options: idCase and kwCase, each a Case */
    public final Map<String, Object> options = new HashMap<>();

    /**
     * One unit of indentation; Level.indent and newLine count in these units.
     */
    private static final String INDENT = "    "; //$NON-NLS-1$

    /**
     * Membership is tested on the upper-cased text; a word not listed here takes idCase even where
     * SQL treats it as a keyword.
     */
    private static final Set<String> KEYWORDS = Set.of("ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CONNECT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
        "CREATE", "CROSS", "DECLARE", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "ELSIF", "END", "EXCEPT", "EXCEPTION", "EXISTS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
        "FETCH", "FIRST", "FOR", "FROM", "FULL", "FUNCTION", "GROUP", "HAVING", "IF", "IN", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$
        "LEFT", "LIKE", "LOOP", "MATCHED", "MERGE", "MINUS", "NATURAL", "NEXT", "NOT", "NULL", "NULLS", "OF", "OFFSET", "ON", "ONLY", "OR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$
        "ORDER", "OUTER", "OVER", "PACKAGE", "PARTITION", "PRIOR", "PROCEDURE", "REPLACE", "RETURN", "RETURNING", "RIGHT", "ROWS", "SELECT", "SET", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
        "START", "TABLE", "THEN", "TIES", "TRIGGER", "TRUNCATE", "UNION", "UNIQUE", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
        "WHILE", "WITH"); //$NON-NLS-1$ //$NON-NLS-2$

    /** keywords that start a clause of a query or DML statement */
    private static final Set<String> CLAUSES = Set.of("SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "INTERSECT", "MINUS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
        "EXCEPT", "CONNECT", "START", "VALUES", "SET", "INTO", "UPDATE", "DELETE", "INSERT", "MERGE", "USING", "RETURNING", "WITH", "OFFSET", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
        "FETCH"); //$NON-NLS-1$

    /** the second words of two-word clause keywords */
    private static final Set<String> CLAUSE_SECOND = Set.of("BY", "ALL", "WITH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /** words that may start a join */
    private static final Set<String> JOINS = Set.of("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

    /** the statements that are laid out */
    private static final Set<String> LAID_OUT = Set.of("SELECT", "WITH", "INSERT", "UPDATE", "DELETE", "MERGE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /**
     * Defaults: keywords upper-cased, other words left as written.
     */
    public Format() {
        options.put("kwCase", Case.UPPER); //$NON-NLS-1$
        options.put("idCase", Case.NONE); //$NON-NLS-1$
    }

    /**
     * Sets the options given; the others keep their values.
     */
    public void setOptions(Map<String, Object> options) {
        // Values may be Case constants or strings naming one in any case; an unknown name only
        // fails later, in word, when Case.valueOf throws IllegalArgumentException.
        this.options.putAll(options);
    }

    /**
     * @return the text formatted, statement by statement
     */
    public String format(String input) {
        // Every input character lands in exactly one token, so concatenating the tokens gives back
        // the input.
        List<Token> tokens = tokenize(input);
        StringBuilder out = new StringBuilder();
        int start = 0;
        // Runs one past the last token so that a final statement with no terminator is still
        // flushed when i equals the size.
        for (int i = 0; i <= tokens.size(); i++) {
            // A PL/SQL block or unit ends only at a line holding "/", its ';'s being its own.
            boolean plsql = i < tokens.size() && isPlsql(tokens.subList(start, i + 1));
            // A statement ends at the end of input, at a ';' outside PL/SQL, or at a "/" alone on
            // its line; in "BEGIN x; END;\n/" neither ';' cuts, and the "/" ends the block.
            if (i == tokens.size() || tokens.get(i).text.equals(";") && !plsql || tokens.get(i).isSlashLine) { //$NON-NLS-1$
                // The terminator stays in the statement; Math.min covers the pass where i equals
                // the size.
                List<Token> statement = tokens.subList(start, Math.min(i + 1, tokens.size()));
                // Empty only when the input ends right after a terminator.
                if (!statement.isEmpty()) {
                    String first = firstWord(statement);
                    // firstWord skips leading spaces, comments and "(", so "(SELECT ...) UNION
                    // ..." is laid out too.
                    String formatted = LAID_OUT.contains(first) ? layOut(statement) : recase(statement);
                    // Drops what is left after the last terminator when it is only whitespace.
                    if (!formatted.isBlank()) {
                        if (out.length() > 0) {
                            out.append(formatted.startsWith("/") ? "\n" : "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        out.append(formatted.strip());
                    }
                }
                start = i + 1;
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- case

    private String word(Token token) {
        // Literals, quoted identifiers, comments, numbers and operators keep their text.
        if (token.kind != Kind.WORD) {
            return token.text;
        }
        String upper = token.text.toUpperCase(Locale.ROOT);
        Object c = KEYWORDS.contains(upper) ? options.get("kwCase") : options.get("idCase"); //$NON-NLS-1$ //$NON-NLS-2$
        // A null option counts as NONE, and a string such as "lower" maps to LOWER.
        Case wordCase = c instanceof Case ? (Case) c : c == null ? Case.NONE : Case.valueOf(c.toString().toUpperCase(Locale.ROOT));
        switch (wordCase) {
        case UPPER:
            return upper;
        case LOWER:
            return token.text.toLowerCase(Locale.ROOT);
        case INITCAP:
            // Only the first character is raised and the rest lowered: "dEPT_no" becomes
            // "Dept_no".
            return token.text.isEmpty() ? token.text : upper.charAt(0) + token.text.substring(1).toLowerCase(Locale.ROOT);
        default:
            return token.text;
        }
    }

    /**
     * The statement as written, only the case of its words changed.
     */
    private String recase(List<Token> statement) {
        // SPACE and comment tokens pass through unchanged, so the statement keeps its own layout.
        StringBuilder out = new StringBuilder();
        for (Token token : statement) {
            out.append(word(token));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- layout

    /**
     * Where the layout is within a pair of parentheses (or the statement itself): the indent of
     * its clauses, whether it holds a query, and the clause it is in.
     */
    private static final class Level {
        /**
         * Clause keywords of this level go at indent units and their items at indent + 1.
         */
        final int indent;
        /**
         * False for parentheses that do not open a query, such as call arguments or IN lists, so
         * no line breaks happen inside them.
         */
        final boolean query;
        /**
         * The first word of the last clause keyword at this level; while empty, commas do not
         * break lines.
         */
        String clause = ""; //$NON-NLS-1$

        Level(int indent, boolean query) {
            this.indent = indent;
            this.query = query;
        }
    }

    private String layOut(List<Token> statement) {
        // All whitespace is dropped here and rebuilt by Lines, so neighbour checks such as
        // previous and isBetweenAnd see only significant tokens.
        List<Token> tokens = new ArrayList<>();
        for (Token token : statement) {
            if (token.kind != Kind.SPACE) {
                tokens.add(token);
            }
        }
        Lines out = new Lines();
        Deque<Level> levels = new ArrayDeque<>();
        // The statement itself is the bottom level, at indent 0 and treated as a query; it is
        // never popped.
        levels.push(new Level(0, true));
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            Level level = levels.peek();
            String upper = token.kind == Kind.WORD ? token.text.toUpperCase(Locale.ROOT) : token.text;
            // The next token's text upper-cased whatever its kind, or "" at the end.
            String next = i + 1 < tokens.size() ? tokens.get(i + 1).text.toUpperCase(Locale.ROOT) : ""; //$NON-NLS-1$
            // A line comment must end its line or it would swallow what follows, so a break is
            // forced after it, at item indent within a clause.
            if (token.kind == Kind.LINE_COMMENT) {
                out.append(token.text.stripTrailing(), true);
                out.newLine(level.indent + (level.clause.isEmpty() ? 0 : 1));
            } else if (token.kind == Kind.WORD && level.query && CLAUSES.contains(upper) && !(upper.equals("WITH") && next.equals("TIES")) //$NON-NLS-1$ //$NON-NLS-2$
                && !(upper.equals("SET") && !level.clause.equals("UPDATE"))) { //$NON-NLS-1$ //$NON-NLS-2$
                // The keyword goes on its own line, except WITH before TIES and any SET outside an
                // UPDATE clause, which stay inline.
                out.newLine(level.indent);
                out.append(word(token), true);
                // Joins the second word of GROUP BY, ORDER BY, UNION ALL, CONNECT BY and START
                // WITH onto the keyword's line; for WITH the next word is never joined.
                if (CLAUSE_SECOND.contains(next) && !upper.equals("WITH")) { //$NON-NLS-1$
                    out.append(word(tokens.get(++i)), true);
                }
                level.clause = upper;
                // "select a, b from t" comes out as SELECT, four spaces + "a,", four spaces + "b",
                // FROM, four spaces + "t", each on its own line.
                out.newLine(level.indent + 1);
            } else if (token.kind == Kind.WORD && level.query && (upper.equals("AND") || upper.equals("OR")) && !isBetweenAnd(tokens, i) //$NON-NLS-1$ //$NON-NLS-2$
                && (level.clause.equals("WHERE") || level.clause.equals("HAVING") || level.clause.equals("FROM"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // The AND of BETWEEN stays inline; in FROM this breaks the conditions of a join's
                // ON.
                out.newLine(level.indent + 1);
                out.append(word(token), true);
            } else if (token.kind == Kind.WORD && level.query && level.clause.equals("FROM") && JOINS.contains(upper) && !JOINS.contains(previous(tokens, i)) && !previous(tokens, i).equals("OUTER")) { //$NON-NLS-1$ //$NON-NLS-1$
                out.newLine(level.indent + 1);
                out.append(word(token), true);
            } else if (token.text.equals(",")) { //$NON-NLS-1$
                // Never a space before a comma; the break follows only in a query level that has
                // reached a clause.
                out.append(",", false); //$NON-NLS-1$
                if (level.query && !level.clause.isEmpty()) {
                    out.newLine(level.indent + 1);
                }
            } else if (token.text.equals("(")) { //$NON-NLS-1$
                boolean subquery = next.equals("SELECT") || next.equals("WITH"); //$NON-NLS-1$ //$NON-NLS-2$
                // A "(" right after a non-keyword word is a call, as in "count(", and gets no
                // space before it; after IN it does.
                boolean call = i > 0 && tokens.get(i - 1).kind == Kind.WORD && !KEYWORDS.contains(previous(tokens, i));
                out.append("(", !call); //$NON-NLS-1$
                // The first token inside follows "(" directly.
                out.noSpace();
                // Two units deeper, so a subquery's clauses sit one unit past the enclosing items
                // and its ")" lands on the items' column: in "where x in (select y from t)",
                // SELECT is at 2 and ")" at 1.
                levels.push(new Level(level.indent + 2, subquery));
            } else if (token.text.equals(")")) { //$NON-NLS-1$
                // An unmatched ")" does not pop the bottom level, so the stack is never empty.
                Level closed = levels.size() > 1 ? levels.pop() : level;
                if (closed.query) {
                    // Only a level that holds a query puts its ")" on a new line, one unit left of
                    // its clauses.
                    out.newLine(closed.indent - 1);
                }
                out.append(")", false); //$NON-NLS-1$
            } else if (token.text.equals(";")) { //$NON-NLS-1$
                out.append(";", false); //$NON-NLS-1$
            } else if (token.text.equals(".")) { //$NON-NLS-1$
                out.append(".", false); //$NON-NLS-1$
                // Joins both sides of a dot, so "a . b" becomes "a.b" and "1.5" stays whole.
                out.noSpace();
            } else {
                // Everything else, block comments and literals included, follows after one space.
                out.append(word(token), true);
            }
        }
        return out.toString();
    }

    private static String previous(List<Token> tokens, int i) {
        // Upper-cased text of the token before, whatever its kind, or "" at the start.
        return i > 0 ? tokens.get(i - 1).text.toUpperCase(Locale.ROOT) : ""; //$NON-NLS-1$
    }

    /**
     * True for the AND of BETWEEN x AND y.
     */
    private static boolean isBetweenAnd(List<Token> tokens, int i) {
        // BETWEEN must be exactly two tokens back in the space-free list, so "x BETWEEN 1 AND 5"
        // matches but "x BETWEEN a + 1 AND 5" does not.
        return i >= 2 && tokens.get(i - 2).text.equalsIgnoreCase("BETWEEN"); //$NON-NLS-1$
    }

    /**
     * True for a statement that starts a PL/SQL block (DECLARE, BEGIN) or creates a PL/SQL unit.
     */
    private static boolean isPlsql(List<Token> statement) {
        // Collects up to six leading words, skipping spaces and comments, and stops at the first
        // other token such as "(" or a literal.
        List<String> words = new ArrayList<>();
        for (Token token : statement) {
            if (token.kind == Kind.WORD) {
                words.add(token.text.toUpperCase(Locale.ROOT));
                // format calls this on a growing prefix of the statement, so the answer settles
                // once six words have been read.
                if (words.size() == 6) {
                    break;
                }
            } else if (token.kind != Kind.SPACE && token.kind != Kind.LINE_COMMENT && token.kind != Kind.BLOCK_COMMENT) {
                break;
            }
        }
        if (words.isEmpty()) {
            return false;
        }
        if (words.get(0).equals("BEGIN") || words.get(0).equals("DECLARE")) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        if (!words.get(0).equals("CREATE")) { //$NON-NLS-1$
            return false;
        }
        // Modifiers may sit between CREATE and the unit word: "CREATE OR REPLACE EDITIONABLE
        // PACKAGE" is PL/SQL, and "CREATE TABLE" stops at TABLE and is not.
        for (String word : words.subList(1, words.size())) {
            if (PLSQL_UNITS.contains(word)) {
                return true;
            }
            if (!CREATE_MODIFIERS.contains(word)) {
                return false;
            }
        }
        return false;
    }

    private static final Set<String> PLSQL_UNITS = Set.of("PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER", "TYPE", "LIBRARY", "JAVA"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

    private static final Set<String> CREATE_MODIFIERS = Set.of("OR", "REPLACE", "EDITIONABLE", "NONEDITIONABLE", "EDITIONING", "AND", "RESOLVE", "COMPILE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    private static String firstWord(List<Token> statement) {
        for (Token token : statement) {
            if (token.kind == Kind.WORD) {
                return token.text.toUpperCase(Locale.ROOT);
            }
            // Skipping "(" lets a parenthesized query count as a query; a literal or operator
            // first makes the statement be recased only.
            if (token.kind != Kind.SPACE && token.kind != Kind.LINE_COMMENT && token.kind != Kind.BLOCK_COMMENT && !token.text.equals("(")) { //$NON-NLS-1$
                return ""; //$NON-NLS-1$
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * The lines of the output, with one space between words unless told otherwise.
     */
    private static final class Lines {
        private final StringBuilder text = new StringBuilder();
        /**
         * Set by newLine so the first append on a line adds no space after the indent.
         */
        private boolean atLineStart = true;
        /**
         * Cleared by noSpace to glue the next append to the text before it; every append sets it
         * again.
         */
        private boolean space;

        void append(String s, boolean spaceBefore) {
            if (!atLineStart && spaceBefore && space) {
                text.append(' ');
            }
            text.append(s);
            atLineStart = false;
            space = true;
        }

        void noSpace() {
            space = false;
        }

        /**
         * Trailing spaces, including the indent of a line left empty, are trimmed before breaking,
         * so lines never end in spaces.
         */
        void newLine(int indent) {
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == ' ') {
                end--;
            }
            text.setLength(end);
            // A break is added only when the text does not already end one, so consecutive newLine
            // calls leave a single break.
            if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                text.append('\n');
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                int lineStart = text.lastIndexOf("\n", text.length() - 2) + 1; //$NON-NLS-1$
                // A line left empty or holding only whitespace is removed, so breaks never stack
                // into blank lines.
                if (text.substring(lineStart, text.length() - 1).isBlank()) {
                    text.setLength(lineStart);
                }
            }
            // The floor at 0 covers an unmatched ")" at the bottom level, whose indent - 1 is -1.
            text.append(INDENT.repeat(Math.max(indent, 0)));
            atLineStart = true;
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    // ---------------------------------------------------------------- tokens

    private enum Kind {
        SPACE, WORD, LITERAL, LINE_COMMENT, BLOCK_COMMENT, OTHER
    }

    private static final class Token {
        final Kind kind;
        final String text;
        /**
         * True only for a "/" that stands alone on its line apart from whitespace.
         */
        final boolean isSlashLine;

        Token(Kind kind, String text, boolean isSlashLine) {
            this.kind = kind;
            this.text = text;
            this.isSlashLine = isSlashLine;
        }
    }

    private static List<Token> tokenize(String s) {
        List<Token> tokens = new ArrayList<>();
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            int j;
            Kind kind;
            boolean slashLine = false;
            if (Character.isWhitespace(c)) {
                j = i;
                while (j < n && Character.isWhitespace(s.charAt(j))) {
                    j++;
                }
                kind = Kind.SPACE;
            } else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                // Ends before the newline, which is left for the next SPACE token; without one it
                // runs to the end of input.
                j = s.indexOf('\n', i);
                j = j < 0 ? n : j;
                kind = Kind.LINE_COMMENT;
            } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                j = s.indexOf("*/", i + 2); //$NON-NLS-1$
                // An unclosed block comment runs to the end of input.
                j = j < 0 ? n : j + 2;
                kind = Kind.BLOCK_COMMENT;
            } else if ((c == 'q' || c == 'Q') && i + 2 < n && s.charAt(i + 1) == '\'') {
                char open = s.charAt(i + 2);
                // Bracket delimiters close with their partner and any other character with itself:
                // q'{it's}' ends at "}'".
                char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
                // Adding a char to a String concatenates, giving the two-character closing
                // sequence.
                j = s.indexOf(close + "'", i + 3); //$NON-NLS-1$
                j = j < 0 ? n : j + 2;
                kind = Kind.LITERAL;
            } else if (c == '\'' || c == '"') {
                j = i + 1;
                while (j < n) {
                    if (s.charAt(j) == c) {
                        // A doubled quote stays inside, as in 'it''s'; an unclosed quote runs to
                        // the end of input.
                        if (j + 1 < n && s.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        j++;
                        break;
                    }
                    j++;
                }
                kind = Kind.LITERAL;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == ':' && i + 1 < n && Character.isLetter(s.charAt(i + 1))) {
                j = i + 1;
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$' || s.charAt(j) == '#')) {
                    j++;
                }
                kind = Character.isDigit(c) || c == ':' ? Kind.OTHER : Kind.WORD;
            } else {
                j = i + 1;
                String two = i + 1 < n ? s.substring(i, i + 2) : ""; //$NON-NLS-1$
                // These pairs stay as one token, so layOut keeps "<=" or ":=" whole and spaces
                // around it.
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||") || two.equals(":=") || two.equals("=>")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    j = i + 2;
                }
                kind = Kind.OTHER;
                if (c == '/') {
                    // For a "/" on the first line, lastIndexOf gives -1, so the line starts at 0.
                    int lineStart = s.lastIndexOf('\n', i - 1) + 1;
                    int lineEnd = s.indexOf('\n', i);
                    slashLine = s.substring(lineStart, lineEnd < 0 ? n : lineEnd).trim().equals("/"); //$NON-NLS-1$
                }
            }
            tokens.add(new Token(kind, s.substring(i, j), slashLine));
            i = j;
        }
        return tokens;
    }
}
