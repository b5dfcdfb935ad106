/*
 * Builds translatable messages by id from the AuthMessages bundle, with no default text; the class
 * cannot be instantiated.
 */
package oracle.dbtools.auth;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The messages of the authentication support, in the AuthMessages bundle beside this class.
 */
public abstract class AuthMessages {

    private AuthMessages() {
    }

    public static TranslatableMessage from(String messageId, Object... arguments) {
        return new TranslatableMessage(AuthMessages.class, messageId, "", arguments);
    }
}
