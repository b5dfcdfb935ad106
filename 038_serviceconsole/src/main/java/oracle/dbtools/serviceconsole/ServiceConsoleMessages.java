package oracle.dbtools.serviceconsole;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The messages of the service console, in the ServiceConsoleMessages bundle beside this class.
 */
abstract class ServiceConsoleMessages {

    private ServiceConsoleMessages() {
    }

    static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(ServiceConsoleMessages.class, messageId, "", arguments);
    }
}
