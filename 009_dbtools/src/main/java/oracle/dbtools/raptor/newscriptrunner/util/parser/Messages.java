/*
 * Looks up localised parser messages by Key in one resource bundle and falls back to the key's
 * name.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the command parser and its transformers.
 */
public final class Messages {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.util.parser.Messages"; //$NON-NLS-1$

    /**
     * The keys of the messages.
     */
    public enum Key {
        FORMAT_ERROR, UNKNOWN_COMMAND, UNKNOWN_OPTION, MISSING_VALUE, MISSING_OPTION, DUPLICATE_OPTION, UNEXPECTED_TOKEN,
        UNEXPECTED_END, NOT_IN_LIST, NOT_A_NUMBER, NOT_A_DATE, NOT_A_DIRECTORY, DIRECTORY_NOT_CREATED, NO_SUCH_SCHEMA,
        USAGE, OPTIONS, COMMANDS, EXAMPLES
    }

    private Messages() {
    }

    /**
     * @return the message in the locale; the key's name when there is no such message
     */
    public static String getString(Key key, Locale locale) {
        try {
            // The bundle is looked up on every call with this class's loader, and ResourceBundle
            // caches loaded bundles; a missing bundle or key throws MissingResourceException,
            // which is caught below.
            return ResourceBundle.getBundle(BUNDLE_NAME, locale, Messages.class.getClassLoader()).getString(key.name());
        } catch (MissingResourceException e) {
            // Example: when there is no text for UNEXPECTED_END, the caller gets the string
            // UNEXPECTED_END.
            return key.name();
        }
    }
}
