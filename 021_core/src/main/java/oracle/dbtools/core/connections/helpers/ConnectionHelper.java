package oracle.dbtools.core.connections.helpers;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Properties;

import oracle.dbtools.core.connections.ConnectionException;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Helps connect to the Database using provide properties and definition using a key-value pair. Definition schema is
 * provided by the {@link ConnectionDefinition} instance passed in to {@link ConnectionHelperFactory#createConnectionHelper(ConnectionHelperContext)}.
 */
public interface ConnectionHelper {
    /*
     * Special connection helper constant to denote an unknown helper type.
     */
    String UNKNOWN_TYPE = "UNKNOWN";

    /**
     * Container a single key-value pair.
     */
    final class DisplayEntry {
        /**
         * format for single line
         */
        private static final String SINGLE_LINE = "{0}: {1}";
        /**
         * format for two line
         */
        private static final String TWO_LINE = "{0}:\n  {1}";

        /** reference to the key instance */
        private final String key;
        /** optional reference to the value instance */
        private final String value;
        /** determines if a {@code NEWLINE} character to split key-value pair */
        private final boolean useNewLine;

        /**
         * Constructs a new {@code DisplayEntry} instance with {@code key} and {@code value} pair.
         *
         * @param key {@code String} instance
         * @param value {@code String} instance; could be empty
         * @param useNewLine determine if the key-value pair is delimited by a {@code NEWLINE}
         */
        private DisplayEntry(String key, String value, boolean useNewLine) {
            this.key = key;
            this.value = value;
            this.useNewLine = useNewLine;
        }

        /**
         * Obtain the key-value pair that can be used for display purposes. If {@code useNewLine} the key-value pair
         * is separated by a {@code NEWLINE} character, otherwise the key-value pair is kept on a single line.
         *
         * @return {@code String} instance representing the {@code key} and {@code value} pair
         */
        public String getDisplayOutput() {
            // MessageFormat treats single quotes in the patterns as escapes; the key and value are
            // arguments, so quotes inside them are printed as is. Example output: "User: scott",
            // or "User:\n  scott" with useNewLine.
            return MessageFormat.format(useNewLine ? TWO_LINE : SINGLE_LINE, key, value);
        }
    }

    /**
     * Constructs a new {@code DisplayEntry} instance with {@code key} and {@code value} pair.
     *
     * @param key {@code String} instance
     * @param value {@code String} instance; could be empty
     * @param useNewLine determine if the key-value pair is delimited by a {@code NEWLINE}
     */
    static DisplayEntry displayEntry(String key, String value, boolean useNewLine) {
        return new DisplayEntry(key, value, useNewLine);
    }

    /**
     * Provide a collection containing non-{@code null} {@code DisplayEntry} instances suitable for display purposes.
     *
     * @return a {@code Collection} that could be empty, but will not be {@code null}
     */
    Collection<DisplayEntry> getDisplayProperties();

    /**
     * Obtain whether a user name is {@code required} to connect to the database.
     *
     * @return By default, always {@code true}
     */
    default boolean requiresUsername() {
        return true;
    }

    /**
     * Obtain the user name to connect to the database with. Return {@code null} if the user name could not be determined.
     *
     * @return optional user name; could be {@code null}
     */
    String getUsername();

    /**
     * Obtain whether a password is {@code required} to connect to the database.
     *
     * @return By default, always {@code true}
     */
    default boolean requiresPassword() {
        return true;
    }

    /**
     * Obtain credentials required to connect to the database.
     *
     * @return a non-{@code null} instance
     */
    default ConnectCredentials getCredentials() {
        // The role is always null here; implementations that need a role must override this
        // method. The result is non-null even when the user name and password are null.
        return ConnectCredentials.of(getUsername(), getPassword(), null);
    }

    /**
     * Obtain the password to connect to the database with. Return {@code null} if the password could not be determined.
     *
     * @return optional password; could be {@code null}
     */
    TextSecret getPassword();

    /**
     * Obtain the connection specification for the database. Return {@code null} if the connection specification could not be determined.
     *
     * @return optional connection specification; could be {@code null}
     */
    String getConnectionSpec();

    /**
     * Obtain the URL for the database. Return {@code null} if the URL could not be determined.
     *
     * @return optional URL; could be {@code null}
     */
    String getURL();

    /**
     * Obtain a connection instance to the database.
     *
     * @param credentials optional credentials to authenticate with; could be {@code null}
     * @param productProperties optional additional properties to include when created a connection
     * @return a non-{@code null} connection instance
     * @throws SQLException if a database access error occurs
     * @throws ConnectionException if a connection cannot be established, by the helper instance
     */
    default Connection createConnection(ConnectCredentials credentials, Properties productProperties) throws SQLException {
        // By default every helper is unable to connect and throws; only helpers that override this
        // method produce connections.
        throw ConnectionException.of(ConnectionsResources.getString("ERROR_UNSUPPORTED_CONNECTION"));
    }

    /**
     * Obtain a connection instance to the database.
     *
     * @return a non-{@code null} connection instance
     * @throws SQLException if a database access error occurs
     * @throws ConnectionException if a connection cannot be established, by the helper instance
     */
    default Connection createConnection() throws SQLException {
        // Passes null credentials and an empty, modifiable Properties, so overrides must handle a
        // null credentials argument.
        return createConnection(null, new Properties());
    }
}
