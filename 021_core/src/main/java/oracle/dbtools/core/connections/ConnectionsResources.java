/*
 * Looks up messages of the connections package in a resource bundle and formats them with
 * MessageFormat; a missing key yields a marked placeholder instead of an exception.
 */
package oracle.dbtools.core.connections;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the connections package, from the {@code ConnectionsResources} bundle.
 */
public final class ConnectionsResources {

    private static final String BUNDLE_NAME = "oracle.dbtools.core.connections.ConnectionsResources";

    private ConnectionsResources() {
    }

    /**
     * @return the message, or {@code !key!} when the bundle lacks it
     */
    public static String getString(String key) {
        try {
            // The bundle is looked up for the default locale on every call, relying on
            // ResourceBundle's own caching.
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            // Example: a missing key "x" gives "!x!".
            return '!' + key + '!';
        }
    }

    /**
     * @return the message with its {@code {0}}, {@code {1}}... placeholders filled with {@code args}
     */
    public static String format(String key, Object... args) {
        // For a missing key the marker has no placeholders, so args are dropped; in found text,
        // single quotes act as MessageFormat quoting.
        return MessageFormat.format(getString(key), args);
    }
}
