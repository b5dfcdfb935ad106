/*
 * Serves the background task messages through one shared instance, bound to this package's
 * resource bundle and loaded by this class's loader.
 */
package oracle.dbtools.raptor.backgroundTask;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Messages of the background tasks.
 */
public final class Messages extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.backgroundTask.Messages"; //$NON-NLS-1$

    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
