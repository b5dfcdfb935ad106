/*
 * Reads each listed script from class path resources below a base folder. It splits the script's
 * text into statements with a line-by-line state machine and executes them one at a time through
 * JDBC, committing after each listed script. A statement stays open from its first ordinary line
 * until its terminator, and every line in between counts as text. A failing statement is logged
 * together with its error and ends the whole run.
 */
package oracle.dbtools.installer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * Runs a set of installer scripts on a connection, writing what it does to the log stream.
 * <p>
 * Scripts are SQL*Plus style: SQL statements end with {@code ;} or a line holding only {@code /},
 * PL/SQL blocks and stored units end with a {@code /} line. {@code &1}, {@code &2}, ... are replaced
 * by the script's arguments, {@code PROMPT} lines are written to the log, {@code @@script args}
 * runs another script of the same folder, and the other SQL*Plus commands are ignored.
 */
public class InstallerRunner {

    /**
     * Checked only against a statement's first trimmed line. A match, e.g. CREATE OR REPLACE
     * PACKAGE BODY p, means the semicolons inside are kept and only a / line ends the statement.
     * CREATE TABLE t does not match.
     */
    private static final Pattern PLSQL_START = Pattern.compile(
            "^(DECLARE|BEGIN|CREATE\\s+(OR\\s+REPLACE\\s+)?(EDITIONABLE\\s+|NONEDITIONABLE\\s+)?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER|TYPE|LIBRARY|JAVA))\\b",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matched only when no statement is open. The word must be followed by whitespace or the end
     * of the line, so SET LINESIZE 200 is skipped, but a line starting SETUP_TABLE opens a
     * statement.
     */
    private static final Pattern SQLPLUS_COMMAND = Pattern.compile(
            "^(SET|WHENEVER|DEFINE|UNDEFINE|SPOOL|COLUMN|COL|TTITLE|BTITLE|BREAK|CLEAR|SHOW|EXIT|QUIT|PAUSE|ACCEPT|VARIABLE|VAR|EXECUTE|EXEC|TIMING|HOST|REM|REMARK)(\\s|$)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches &1 or &&1 plus one optional trailing dot, which is replaced along with it: with args
     * [APP], &1..t becomes APP.t.
     */
    private static final Pattern ARG_REF = Pattern.compile("&&?(\\d+)\\.?");

    private final InstallerLog installerLog;
    private final Scripts scripts;
    private final String administratorUser;

    private InstallerRunner(InstallerLog installerLog, Scripts scripts, String administratorUser) {
        this.installerLog = installerLog;
        this.scripts = scripts;
        this.administratorUser = administratorUser;
    }

    /**
     * Runs the product's own scripts, found under db/.
     */
    public void executeScripts(ClassLoaderResources clResources, Connection conn, BufferedOutputStream bos) throws Exception {
        run(clResources, ScriptXML.DB_FOLDER, conn, bos);
    }

    /**
     * Runs the scripts of the product with the given abbreviation, found under its lower case
     * abbreviation folder.
     */
    public void executeScripts(ClassLoaderResources clResources, Connection conn, BufferedOutputStream bos, String prodAbbr) throws Exception {
        // Locale.ROOT keeps the lower-casing independent of the default locale, so an abbreviation
        // such as ABC always gives abc/.
        run(clResources, prodAbbr.toLowerCase(Locale.ROOT) + "/", conn, bos);
    }

    private void run(ClassLoaderResources clResources, String baseDir, Connection conn, BufferedOutputStream bos) throws Exception {
        // With no scripts, nothing runs and the stream is not flushed.
        if (scripts == null) {
            return;
        }
        final Resources container = ResourcesContainer.builder(clResources).base(baseDir).build();
        if (administratorUser != null) {
            installerLog.log().fine("Running the scripts of " + scripts.getFolder() + " as " + administratorUser);
        }
        for (Scripts.ScriptInfo script : scripts.getScripts()) {
            // A script's own file path overrides the set's folder, and a trailing slash is added,
            // so folder sql and name x.sql give sql/x.sql.
            String folder = NullOrEmpty.nullOrEmpty(script.getFilePath()) ? scripts.getFolder() : script.getFilePath();
            if (!NullOrEmpty.nullOrEmpty(folder) && !folder.endsWith("/")) {
                folder = folder + "/";
            }
            if (!NullOrEmpty.nullOrEmpty(script.getNlsDescrip())) {
                installerLog.writeLog(bos, script.getNlsDescrip());
            }
            installerLog.writeLog(bos, script.getName());
            runScript(container, folder == null ? "" : folder, script.getName(), script.getArgs(), conn, bos);
            // Committing after each listed script means that a later failure leaves the earlier
            // scripts committed.
            conn.commit();
        }
        bos.flush();
    }

    private void runScript(Resources container, String folder, String name, List<String> args, Connection conn,
            BufferedOutputStream bos) throws Exception {
        final Resource resource = container.get(folder + name);
        if (resource == null) {
            throw new IOException(InstallerMessages.format("ERR_RESOURCE_NULL", folder + name));
        }
        final String text;
        try (InputStream in = resource.inputStream()) {
            if (in == null) {
                throw new IOException(InstallerMessages.format("ERR_CONTENT_NULL", folder + name));
            }
            // The script text is decoded as UTF-8 regardless of the platform charset.
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        StringBuilder statement = null;
        boolean plsql = false;
        // Arguments are substituted before parsing, so &n also works in PROMPT lines and in the
        // arguments of @ calls.
        for (String rawLine : substitute(text, args).split("\r?\n")) {
            final String line = rawLine.trim();
            // These checks run only between statements, so a -- line or a SET line inside an open
            // statement stays part of its text.
            if (statement == null) {
                if (line.isEmpty() || line.startsWith("--") || line.equals("/")) {
                    continue;
                }
                // Both @name and @@name run the named script from the current folder, with the
                // rest of the line as its arguments.
                if (line.startsWith("@@") || (line.startsWith("@") && !line.startsWith("@@"))) {
                    nested(container, folder, line.substring(line.startsWith("@@") ? 2 : 1).trim(), conn, bos);
                    continue;
                }
                // PROMPT matches in any case, but only as a whole word; PROMPT alone writes an
                // empty line.
                if (line.regionMatches(true, 0, "PROMPT", 0, 6) && (line.length() == 6 || Character.isWhitespace(line.charAt(6)))) {
                    write(bos, line.substring(6).trim());
                    continue;
                }
                if (SQLPLUS_COMMAND.matcher(line).find()) {
                    continue;
                }
                // The opening line itself falls through to the checks below, so a one-line
                // statement ending in ; runs at once.
                statement = new StringBuilder();
                plsql = PLSQL_START.matcher(line).find();
            }
            if (line.equals("/")) {
                execute(conn, statement.toString(), bos);
                statement = null;
                continue;
            }
            // For plain SQL the raw line is kept up to its last ;, so the semicolon never reaches
            // the driver; PL/SQL keeps its semicolons as part of the body.
            if (!plsql && line.endsWith(";")) {
                statement.append(rawLine, 0, rawLine.lastIndexOf(';'));
                execute(conn, statement.toString(), bos);
                statement = null;
                continue;
            }
            statement.append(rawLine).append('\n');
        }
        // Text still open at the end of the script, such as a PL/SQL block without a closing /, is
        // run as well.
        if (statement != null && statement.toString().trim().length() > 0) {
            execute(conn, statement.toString(), bos);
        }
    }

    /**
     * Runs {@code script arg1 arg2 ...} from the same folder.
     */
    private void nested(Resources container, String folder, String command, Connection conn, BufferedOutputStream bos) throws Exception {
        final List<String> parts = new ArrayList<>();
        // Splits on whitespace but keeps quoted text whole and drops the quotes: setup "a b" c
        // gives setup, a b and c.
        final Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(command);
        while (m.find()) {
            parts.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        if (parts.isEmpty()) {
            return;
        }
        String name = parts.get(0);
        // Only names without any dot get .sql, so setup becomes setup.sql while v1.2/setup is left
        // as it is.
        if (!name.contains(".")) {
            name = name + ".sql";
        }
        // The nested script resolves against the caller's folder and is committed together with
        // the listed script that called it.
        runScript(container, folder, name, parts.subList(1, parts.size()), conn, bos);
    }

    private void execute(Connection conn, String sql, BufferedOutputStream bos) throws IOException, SQLException {
        // Blank text, e.g. from a line holding only ;, is skipped instead of being sent.
        final String text = sql.trim();
        if (text.isEmpty()) {
            return;
        }
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(text);
        } catch (SQLException e) {
            // The failing statement and the driver's message are logged before the exception
            // propagates and ends the run.
            write(bos, text);
            write(bos, e.getMessage());
            throw e;
        }
    }

    private static String substitute(String text, List<String> args) {
        final Matcher m = ARG_REF.matcher(text);
        final StringBuilder sb = new StringBuilder();
        while (m.find()) {
            final int n = Integer.parseInt(m.group(1));
            // References without a matching argument stay as written: with args [A], &1 becomes A,
            // &2 stays &2, and &0 is never replaced.
            final String value = (args != null && n >= 1 && n <= args.size()) ? args.get(n - 1) : m.group();
            // quoteReplacement keeps any $ and \ in argument values literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static void write(BufferedOutputStream bos, String text) throws IOException {
        bos.write((text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public static Builder builder(InstallerLog installerLog, Scripts scripts) {
        return new Builder(installerLog, scripts);
    }

    public static class Builder {
        private final InstallerLog installerLog;
        private final Scripts scripts;
        private String administratorUser;

        Builder(InstallerLog installerLog, Scripts scripts) {
            this.installerLog = installerLog;
            this.scripts = scripts;
        }

        /**
         * @param user the administrator user the scripts run as
         */
        public Builder administratorUser(String user) {
            // Within this class the user only appears in a fine-level log line in run; when the
            // user is null, that line is left out.
            this.administratorUser = user;
            return this;
        }

        public InstallerRunner build() {
            return new InstallerRunner(installerLog, scripts, administratorUser);
        }
    }
}
