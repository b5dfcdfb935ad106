/*
 * Reports, as a service-unavailable error with code MISSING_ADMIN_CREDENTIALS, that a requested
 * administrator connection does not fit the pool's database. The text comes from message key
 * MUST_USE_ADMIN_CREDENTIALS, with the pool identifier's string form as its only argument.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;

/**
 * A CDB administrator connection was requested for a pool that is not connected to a CDB, where only the administrator may be used.
 */
class MustUseAdminCredentialsException extends ConnectionPoolConfigurationException {

    private static final long serialVersionUID = 1L;

    MustUseAdminCredentialsException(DataSourceIdentifier id) {
        super(ServiceUnavailableError.MISSING_ADMIN_CREDENTIALS, id,
                new TranslatableMessage(DbCommonMessages.class, "MUST_USE_ADMIN_CREDENTIALS", "", new Object[] { id.poolIdentifier().toString() }),
                null, null);
    }
}
