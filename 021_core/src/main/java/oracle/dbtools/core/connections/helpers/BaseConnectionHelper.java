package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.MessageLogger;

/**
 * Base helper definition that provides some connection helper base behavior
 */
public abstract class BaseConnectionHelper implements ConnectionHelper {
    /**
     * non-{@code null} reference to the connection instance
     */
    protected final ConnectionDefinition definition;
    /**
     * non-{@code null} logger instance
     */
    protected final MessageLogger logger;

    /**
     *
     * @param cs
     * @return {@code true} when {@code cs} is non-{@code null} and not empty; otherwise {@code false}
     * @see #isSet(String)
     * @see #isSet(TextSecret)
     */
    protected static boolean hasLength(CharSequence cs) {
        // An empty CharSequence counts as unset, the same as null.
        return cs != null && cs.length() > 0;
    }

    protected BaseConnectionHelper(ConnectionHelperContext ctx) {
        // Both fields are read once here, so the helper keeps the definition and logger it was
        // built with.
        this.definition = ctx.getDefinition();
        this.logger = ctx.getLogger();
    }

    /**
     * Determine whether {@code s} is non-{@code null} and not empty.
     *
     * @param s object to test
     * @return {@code true} if, and only if a call to {@link #hasLength(CharSequence)} with {@code s} would return {@code true};
     * otherwise {@code false}
     */
    protected boolean isSet(final String s) {
        // Gives the same result as hasLength for a String; whitespace-only text counts as set.
        return s != null && !s.isEmpty();
    }

    /**
     * Determine whether {@code secret} is non-{@code null} and {@link TextSecret#isPresent()} is true.
     *
     * @param secret object to test
     * @return {@code true} if, and only if {@code secret} is non-{@code null} and present;
     * otherwise {@code false}
     */
    protected boolean isSet(final TextSecret secret) {
        return secret != null && secret.isPresent();
    }

    /**
     * Construct a {@code DisplayEntry} instance using {@code key} and {@code value}.
     * If {@code value} is {@code null}, then an empty {@code String} is used.
     * @param key name
     * @param value optional {@code String} value for {@code key}
     * @return constructed {@code DisplayEntry} instance
     */
    protected static DisplayEntry createDisplayEntry(final String key, final String value) {
        return createDisplayEntry(key, value, false);
    }

    /**
     * Construct a {@code DisplayEntry} instance using {@code key} and {@code value}.
     * If {@code value} is {@code null}, then an empty {@code String} is used.
     * @param key name
     * @param value optional {@code String} value for {@code key}
     * @param useNewLine determine if an newline is used for key-value pair representation
     * @return constructed {@code DisplayEntry} instance
     * @see DisplayEntry#getDisplayOutput()
     */
    protected static DisplayEntry createDisplayEntry(final String key, final String value, boolean useNewLine) {
        // A null value becomes "" so the display output shows an empty value instead of the word
        // "null".
        return ConnectionHelper.displayEntry(key, value != null ? value : "", useNewLine);
    }

    public static String getUsername(ConnectionDefinition definition) {
        // The user name is read from the dbtools properties under the key "userName"; the result
        // is null when that key is absent.
        return definition.getDbtoolsProperties().getProperty("userName");
    }

    public static String getDbtoolsProperty(ConnectionDefinition definition, String key) {
        return definition.getDbtoolsProperties().getProperty(key);
    }
}
