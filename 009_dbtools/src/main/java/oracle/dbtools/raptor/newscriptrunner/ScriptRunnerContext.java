/*
 * Holds the per-session state a script runner consults as it runs commands: the connection, the
 * output stream, the SQL*Plus settings, the substitution and bind variables, and a shared property
 * map. Text written through the context goes to one wrapped output stream, using an encoding that
 * is shared by every context. Each thread can record one context as current. A failed command
 * records itself in the property map through errorLog. clone makes an independent copy of the
 * settings and maps, but the copy still shares the connection, the output stream and the objects
 * stored in the maps.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParameterInstance;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.query.Bind;

/**
 * The state of a script session: its connection and output, the SQL*Plus settings (substitution,
 * verify, feedback, WHENEVER SQLERROR), the substitution variables (DEFINE), the bind variables,
 * the command parameters and a map of named properties that the runner and its callers share.
 * <p>
 * After a command fails, the property {@value #ERROR} is true and
 * {@value #LAST_ERROR_MESSAGE} holds the database's message.
 * </p>
 */
public class ScriptRunnerContext {

    /** Boolean property: true once a command of the script has failed */
    public static final String ERROR = "sqldev.error"; //$NON-NLS-1$

    /** String property: the message of the last failure */
    public static final String LAST_ERROR_MESSAGE = "sqldev.last.err.message.forsqlcode"; //$NON-NLS-1$

    /** Integer property: the width of the output, SET LINESIZE */
    public static final String LINESIZE = "script.runner.setlinesize"; //$NON-NLS-1$

    /**
     * The substitution variables SQL*Plus defines itself.
     */
    public enum SqlplusVariable {
        /** the current directory */
        _PWD
    }

    /**
     * Each thread sees only the context set on that same thread, so getCurrentContext returns null
     * on any thread that has never called setCurrentContext.
     */
    private static final ThreadLocal<ScriptRunnerContext> CURRENT = new ThreadLocal<>();

    /**
     * This is static and volatile, so a change made through setOutputEncoding is seen by the next
     * write of every context on every thread.
     */
    private static volatile String outputEncoding = Charset.defaultCharset().name();

    /**
     * ConcurrentHashMap accepts no null keys or values, which is why putProperty turns a null
     * value into a removal. A null name passed to getProperty throws NullPointerException.
     */
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    /**
     * This keeps insertion order, so _PWD, added by the constructor, is the first entry. Unlike
     * properties, it is not a concurrent map.
     */
    private final Map<String, String> substitutionVariables = new LinkedHashMap<>();
    private final Map<String, Bind> varMap = new LinkedHashMap<>();
    /**
     * The method reference is bound to this context, and write reads the outputStream field at
     * each call. Parameter output therefore follows any later setOutputStreamWrapper.
     */
    private final ParameterInstance parameters = new ParameterInstance(this::write);
    private Connection currentConnection;
    private WrapListenBufferOutputStream outputStream = new WrapListenBufferOutputStream(System.out);
    private Path currentDirectory;
    private String sourceRef;
    private ISQLCommand sqlPlusBuffer;
    private boolean verify = true;
    private boolean feedback = true;
    private boolean substitutionOn = true;
    private boolean consumerRunning;
    private boolean exited;
    private boolean exitOnSqlError;
    private String sqlErrorEnding;
    private char substitutionChar = '&';
    private char substitutionTerminateChar = '.';
    private char escapeChar = '\0';

    public ScriptRunnerContext() {
        // Starts in the JVM's working directory, made absolute. Going through setCurrentDirectory
        // also defines _PWD.
        setCurrentDirectory(Paths.get(System.getProperty("user.dir")).toAbsolutePath()); //$NON-NLS-1$
        // This is stored as an Integer, so readers of LINESIZE get 80 until a SET LINESIZE
        // replaces it.
        properties.put(LINESIZE, 80);
    }

    /**
     * @return the context of the script the current thread runs, or null
     */
    public static ScriptRunnerContext getCurrentContext() {
        return CURRENT.get();
    }

    static void setCurrentContext(ScriptRunnerContext ctx) {
        CURRENT.set(ctx);
    }

    /**
     * Sets the character encoding of the output of every context.
     */
    public static void setOutputEncoding(String encoding) {
        outputEncoding = encoding;
    }

    public static String getOutputEncoding() {
        return outputEncoding;
    }

    // ---------------------------------------------------------------- properties

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Sets the property; a null value removes it.
     */
    public void putProperty(String name, Object value) {
        // A plain put with null would throw NullPointerException in ConcurrentHashMap.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    /**
     * @return the properties themselves, not a copy
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public ParameterInstance getParameterInstance() {
        return parameters;
    }

    // ---------------------------------------------------------------- connection and files

    public Connection getCurrentConnection() {
        return currentConnection;
    }

    public void setCurrentConnection(Connection conn) {
        this.currentConnection = conn;
    }

    /**
     * @return the path resolved against the current directory; the current directory itself for
     *         an empty path
     */
    public String prependCD(String path) {
        // A null path is treated the same as an empty one.
        if (path == null || path.isEmpty()) {
            return currentDirectory.toString();
        }
        // For example, with the current directory /home/u, "a.sql" gives /home/u/a.sql, while
        // "/tmp/b.sql" is returned unchanged. An unparsable path makes Paths.get throw
        // InvalidPathException.
        Path p = Paths.get(path);
        return (p.isAbsolute() ? p : currentDirectory.resolve(p)).toString();
    }

    /**
     * Setting the directory and _PWD together keeps the two in step. This is private and only the
     * constructor calls it.
     */
    private void setCurrentDirectory(Path dir) {
        this.currentDirectory = dir;
        substitutionVariables.put(SqlplusVariable._PWD.toString(), dir.toString());
    }

    /**
     * @return the name of the script being run, or null
     */
    public String getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(String sourceRef) {
        this.sourceRef = sourceRef;
    }

    /**
     * @return the session as the parser of a command sees it
     */
    public Environment getEnvironment() {
        // The anonymous class reads the fields at each call rather than capturing them. An
        // Environment obtained earlier therefore sees a later setCurrentConnection.
        return new Environment() {
            @Override
            public Locale getLocale() {
                return Locale.getDefault();
            }

            @Override
            public Connection getConnection() {
                return currentConnection;
            }

            @Override
            public Path getCurrentDirectory() {
                return currentDirectory;
            }
        };
    }

    // ---------------------------------------------------------------- output

    /**
     * Output goes to this stream, wrapped.
     */
    public void setOutputStreamWrapper(OutputStream out) {
        // A stream that is already a wrapper is kept as it is, so output is never wrapped twice.
        this.outputStream = out instanceof WrapListenBufferOutputStream ? (WrapListenBufferOutputStream) out : new WrapListenBufferOutputStream(out);
    }

    public WrapListenBufferOutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Writes the text to the output, in the output encoding, and flushes it.
     */
    public void write(String text) {
        try {
            // An unknown encoding name makes getBytes throw UnsupportedEncodingException, which is
            // an IOException and so ends up as an UncheckedIOException. Flushing on every call
            // makes the text appear at once.
            outputStream.write(text.getBytes(outputEncoding));
            outputStream.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeln(String text) {
        // This always appends "\n", whatever the platform's line separator is.
        write(text + "\n"); //$NON-NLS-1$
    }

    /**
     * @return true when the output goes to the terminal the program runs in
     */
    public boolean isCommandLine() {
        // System.console() is null when input or output is redirected. The identity check is also
        // false once output has been redirected with setOutputStreamWrapper.
        return System.console() != null && outputStream.getInnerStream() == System.out;
    }

    /**
     * Marks the script as failed and logs the failure of the command.
     *
     * @param sourceRef the script the command is in
     * @param message   what went wrong
     * @param sql       the command
     */
    public void errorLog(String sourceRef, String message, String sql) {
        // A null message removes LAST_ERROR_MESSAGE, because putProperty treats null as a removal.
        putProperty(ERROR, Boolean.TRUE);
        putProperty(LAST_ERROR_MESSAGE, message);
        // The failure is logged at FINE, which the default logging configuration does not print.
        // The placeholders are filled in MessageFormat style.
        Logger.getLogger(ScriptRunnerContext.class.getName()).log(Level.FINE, "{0}: {1}: {2}", new Object[] { sourceRef, message, sql }); //$NON-NLS-1$
    }

    // ---------------------------------------------------------------- SQL*Plus settings

    /**
     * SET VERIFY: whether a command's text is shown before and after substitution.
     */
    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isVerify() {
        return verify;
    }

    /**
     * SET FEEDBACK: whether each statement reports what it did.
     */
    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public boolean isFeedback() {
        return feedback;
    }

    /**
     * SET DEFINE ON or OFF: whether substitution variables are replaced.
     */
    public void setSubstitutionOn(boolean on) {
        this.substitutionOn = on;
    }

    public boolean isSubstitutionOn() {
        return substitutionOn;
    }

    /**
     * Marks whether something reads the output as the script runs.
     */
    public void consumerRuning(boolean running) {
        this.consumerRunning = running;
    }

    public boolean isConsumerRunning() {
        return consumerRunning;
    }

    /**
     * @return the character that starts a substitution variable, SET DEFINE
     */
    public char getSubstitutionChar() {
        return substitutionChar;
    }

    public void setSubstitutionChar(char c) {
        this.substitutionChar = c;
    }

    /**
     * @return the character that ends a substitution variable's name, SET CONCAT; '\0' for none
     */
    public char getSubstitutionTerminateChar() {
        return substitutionTerminateChar;
    }

    public void setSubstitutionTerminateChar(char c) {
        this.substitutionTerminateChar = c;
    }

    /**
     * @return the character that makes the next substitution character plain text, SET ESCAPE;
     *         '\0' while escaping is off
     */
    public char getEscapeChar() {
        return escapeChar;
    }

    public void setEscapeChar(char c) {
        this.escapeChar = c;
    }

    /**
     * WHENEVER SQLERROR: whether the script stops at a failed statement, and what is done with
     * the transaction then (COMMIT, ROLLBACK, or null for nothing).
     */
    public void setExitOnSqlError(boolean exit, String ending) {
        // Both values are replaced together, so turning exit off also clears the ending.
        this.exitOnSqlError = exit;
        this.sqlErrorEnding = ending;
    }

    public boolean isExitOnSqlError() {
        return exitOnSqlError;
    }

    public String getSqlErrorEnding() {
        return sqlErrorEnding;
    }

    /**
     * Marks the script as ended (EXIT, or WHENEVER SQLERROR EXIT after a failure); no further
     * command runs.
     */
    public void setExited(boolean exited) {
        this.exited = exited;
    }

    public boolean isExited() {
        return exited;
    }

    // ---------------------------------------------------------------- variables

    /**
     * @return the substitution variables, by upper-case name, the map itself
     */
    public Map<String, String> getMap() {
        return substitutionVariables;
    }

    /**
     * @return the bind variables, by upper-case name, the map itself
     */
    public Map<String, Bind> getVarMap() {
        return varMap;
    }

    /**
     * Declares a VARCHAR2 bind variable with the value, replacing any of the same name.
     */
    public void addBind(String name, String value) {
        // Upper-casing with Locale.ROOT gives the same key whatever the default locale is. For
        // example, "id" becomes "ID" even under a Turkish locale. A null name throws
        // NullPointerException.
        String key = name.toUpperCase(Locale.ROOT);
        varMap.put(key, new Bind(key, "VARCHAR2", null, value, null, Bind.Mode.INOUT)); //$NON-NLS-1$
    }

    /**
     * @return the last SQL statement or PL/SQL block run, or null
     */
    public ISQLCommand getSQLPlusBuffer() {
        return sqlPlusBuffer;
    }

    public void setSQLPlusBuffer(ISQLCommand command) {
        this.sqlPlusBuffer = command;
    }

    /**
     * A context with the same settings, variables, properties, connection and output, that can
     * then be changed on its own.
     */
    @Override
    public ScriptRunnerContext clone() {
        // The constructor has already put user.dir's _PWD and the default LINESIZE into the new
        // maps. Clearing them first makes the copy hold exactly the source's entries. varMap
        // starts empty, so it needs no clearing. The copy gets its own new ParameterInstance,
        // which writes through the copy.
        ScriptRunnerContext copy = new ScriptRunnerContext();
        copy.properties.clear();
        copy.properties.putAll(properties);
        copy.substitutionVariables.clear();
        copy.substitutionVariables.putAll(substitutionVariables);
        // The maps are new, but the Bind objects in them are the same instances as in the source.
        copy.varMap.putAll(varMap);
        copy.currentConnection = currentConnection;
        // Both contexts write to the same wrapper, so their output interleaves on one stream.
        copy.outputStream = outputStream;
        copy.currentDirectory = currentDirectory;
        copy.sourceRef = sourceRef;
        copy.sqlPlusBuffer = sqlPlusBuffer;
        copy.verify = verify;
        copy.feedback = feedback;
        copy.substitutionOn = substitutionOn;
        copy.consumerRunning = consumerRunning;
        copy.exited = exited;
        copy.exitOnSqlError = exitOnSqlError;
        copy.sqlErrorEnding = sqlErrorEnding;
        copy.substitutionChar = substitutionChar;
        copy.substitutionTerminateChar = substitutionTerminateChar;
        copy.escapeChar = escapeChar;
        return copy;
    }
}
