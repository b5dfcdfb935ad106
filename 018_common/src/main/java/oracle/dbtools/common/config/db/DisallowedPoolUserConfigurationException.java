/*
 * Translatable exception for a pool user that does not exist or is not allowed. The two factories
 * build the matching messages, keyed USER_NOT_FOUND and USER_DISALLOWED in DbCommonMessages, each
 * with the user name as its one argument.
 */
package oracle.dbtools.common.config.db;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class DisallowedPoolUserConfigurationException extends TranslatableExceptionBase {
    private static final long serialVersionUID = 1L;

    public DisallowedPoolUserConfigurationException(final Translatable message) {
        super(message);
    }

    public DisallowedPoolUserConfigurationException(final Translatable message, final Throwable cause) {
        super(message, cause);
    }

    public static TranslatableMessage userDoesNotExist(final String user) {
        return new TranslatableMessage(DbCommonMessages.class, "USER_NOT_FOUND", "", user);
    }

    public static TranslatableMessage disallowedUser(final String user) {
        return new TranslatableMessage(DbCommonMessages.class, "USER_DISALLOWED", "", user);
    }
}
