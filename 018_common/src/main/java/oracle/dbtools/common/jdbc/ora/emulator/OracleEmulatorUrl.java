/*
 * Parses and prints emulator URLs as an immutable value of container name plus an optional error
 * code. of matches the whole text against SYNTAX, upper-cases the name and keeps the code. isValid
 * runs the same match without building a value, and toString rebuilds the canonical form.
 * Initialising the class also points Derby's error log at a stream that discards its output.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An emulator URL: {@code jdbc:emulator:NAME}, where NAME is the emulated container (upper case;
 * ORCL11G is a non-container database, CDB$ROOT the root of a container database, any other name
 * a pluggable database). {@code ;error=CODE} may follow the name to make every connection to the
 * URL fail with that Oracle error, as a database in that state would.
 */
public final class OracleEmulatorUrl {
    private static final String PREFIX = "jdbc:emulator:";
    /**
     * matches() requires the whole text to fit, so trailing text is rejected. For example,
     * "jdbc:emulator:pdb1;error=12514" gives group 1 "pdb1" and group 2 "12514".
     */
    private static final Pattern SYNTAX = Pattern.compile("jdbc:emulator:([A-Za-z0-9_$#]+)(?:;error=([0-9]+))?");

    private final String container;
    /**
     * Null when the URL has no ;error= part.
     */
    private final Integer errorCode;

    /**
     * Where the boot log of the emulated (in-memory Derby) databases goes, unless a Derby log is
     * configured: nowhere, so the emulator leaves no derby.log file in the working directory.
     * Set up here because every emulated database is reached through its URL.
     */
    public static final java.io.OutputStream DERBY_LOG = java.io.OutputStream.nullOutputStream();

    static {
        // The property is set only when none of the three Derby log properties is set, so a log
        // the user configured takes precedence.
        if (System.getProperty("derby.stream.error.file") == null
                && System.getProperty("derby.stream.error.field") == null
                && System.getProperty("derby.stream.error.method") == null) {
            // The value names this class's public static DERBY_LOG field, which Derby resolves to
            // the stream it writes its log to.
            System.setProperty("derby.stream.error.field", OracleEmulatorUrl.class.getName() + ".DERBY_LOG");
        }
    }

    private OracleEmulatorUrl(String container, Integer errorCode) {
        this.container = container;
        this.errorCode = errorCode;
    }

    public String container() {
        return container;
    }

    /**
     * The error every connection to this URL fails with.
     *
     * @throws IllegalStateException when the URL names no error
     */
    public OracleEmulatorException connectionError() {
        // Callers check hasError first, because a URL without a code has no error to build.
        if (errorCode == null) {
            throw new IllegalStateException();
        }
        return new OracleEmulatorException(errorCode, "Connection refused by the emulated database " + container);
    }

    public boolean hasError() {
        return errorCode != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OracleEmulatorUrl)) {
            return false;
        }
        OracleEmulatorUrl other = (OracleEmulatorUrl) obj;
        // The error code is part of equality, so PDB1 and PDB1;error=1017 are different URLs.
        return container.equals(other.container) && Objects.equals(errorCode, other.errorCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(container, errorCode);
    }

    @Override
    public String toString() {
        // Prints the canonical form with the upper-cased name, for example
        // "jdbc:emulator:PDB1;error=12514".
        return errorCode == null ? PREFIX + container : PREFIX + container + ";error=" + errorCode;
    }

    /**
     * @return true if the text is an emulator URL
     */
    public static boolean isValid(String url) {
        return url != null && SYNTAX.matcher(url).matches();
    }

    /**
     * The container name is upper cased, so "jdbc:emulator:pdb1" names container PDB1.
     *
     * @throws IllegalArgumentException when the text is not an emulator URL
     */
    public static OracleEmulatorUrl of(String url) {
        // A null URL fails the same way as text that does not match.
        Matcher m = url == null ? null : SYNTAX.matcher(url);
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("Not an emulator URL: " + url);
        }
        String error = m.group(2);
        // Locale.ROOT keeps upper-casing independent of the default locale. A code too large for
        // an int makes Integer.valueOf throw NumberFormatException, which is itself an
        // IllegalArgumentException.
        return new OracleEmulatorUrl(m.group(1).toUpperCase(Locale.ROOT), error == null ? null : Integer.valueOf(error));
    }
}
