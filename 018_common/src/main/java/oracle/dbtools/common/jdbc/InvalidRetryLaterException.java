/*
 * Configuration exception tagged with the INVALID_RETRY_LATER service-unavailable error, with a
 * message naming the pool and null as the superclass's fourth argument.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

class InvalidRetryLaterException extends ConnectionPoolConfigurationException {

    private static final long serialVersionUID = -3342370251104366939L;

    InvalidRetryLaterException(DataSourceIdentifier id, SecureConfiguration conf) {
        super(ServiceUnavailableError.INVALID_RETRY_LATER, id, msg(id), null, conf);
    }

    /**
     * The message key is INVALID_RETRY_LATER, and the pool name is its only argument.
     */
    private static Translatable msg(DataSourceIdentifier id) {
        String poolName = id.poolType().poolName(id.pool());
        return new TranslatableMessage(DbCommonMessages.class, "INVALID_RETRY_LATER", "", new Object[] {poolName});
    }

}
