/*
 * Base for message classes: each subclass names one resource bundle and class loader, and the
 * helpers look messages up in it for the default locale at call time, falling back to the key for
 * text and to null for numbers instead of throwing.
 */
package oracle.dbtools.core.l8n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of message classes, each reading one resource bundle.
 */
public abstract class MessagesBase {

    private final String bundleName;
    private final ClassLoader classLoader;

    /**
     * @param bundleName  base name of the bundle
     * @param classLoader loads the bundle
     */
    protected MessagesBase(String bundleName, ClassLoader classLoader) {
        this.bundleName = bundleName;
        this.classLoader = classLoader;
    }

    /**
     * @return the bundle for the default locale
     * @throws MissingResourceException when there is no such bundle
     */
    protected ResourceBundle getResourceBundle() {
        // Called on every lookup, so a change of default locale takes effect on the next message;
        // ResourceBundle.getBundle caches loaded bundles.
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader);
    }

    /**
     * @return the message, or the key itself when the bundle or the key is missing
     */
    protected String getStringImpl(String key) {
        try {
            return getResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * @return the message with its {@code {0}}, {@code {1}}... placeholders filled with {@code arguments}
     */
    protected String formatImpl(String key, Object... arguments) {
        // With a missing key the key itself is formatted; "Hello {0}" with "x" gives "Hello x",
        // and single quotes in a message act as MessageFormat quoting.
        return MessageFormat.format(getStringImpl(key), arguments);
    }

    /**
     * @return the message read as an integer, or {@code null} when it is missing or not an integer
     */
    protected Integer getIntegerImpl(String key) {
        try {
            // Trimmed first, so " 42 " gives 42.
            return Integer.valueOf(getResourceBundle().getString(key).trim());
        } catch (MissingResourceException | NumberFormatException e) {
            return null;
        }
    }
}
