/*
 * Exposes one shared, eagerly made instance of the APEX message bundle through static methods.
 * Callers can then look up or format a message by key without handling the bundle. get is only
 * another name for getString.
 */
package oracle.dbtools.extension.apex.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Access to ApexMessages.properties, the messages and help of the APEX command.
 */
public class ApexMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.help.ApexMessages";
    private static final ApexMessages INSTANCE = new ApexMessages();

    private ApexMessages() {
        // The bundle is loaded with this class's own loader rather than a default one.
        super(BUNDLE_NAME, ApexMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
