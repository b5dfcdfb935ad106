/*
 * Looks up the script runner's message texts through one shared instance, which loads the bundle
 * named below with this class's loader.
 */
package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Messages of the script runner.
 */
final class Messages extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.Messages"; //$NON-NLS-1$

    /**
     * Created when the class loads, so every lookup shares this one instance.
     */
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }
}
