/*
 * Reports, as a service-unavailable error with code MISSING_CDB_ADMIN_CREDENTIALS, that the kind
 * of administrator connection requested does not fit the pool's CDB. The text comes from message
 * key MUST_USE_CDB_ADMIN_CREDENTIALS, with the pool identifier's string form as its only argument.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;

/**
 * An administrator connection was requested for a pool connected to a CDB, where only the CDB administrator may be used.
 */
class MustUseCDBAdminCredentialsException extends ConnectionPoolConfigurationException {

    private static final long serialVersionUID = 1L;

    MustUseCDBAdminCredentialsException(DataSourceIdentifier id) {
        super(ServiceUnavailableError.MISSING_CDB_ADMIN_CREDENTIALS, id,
                new TranslatableMessage(DbCommonMessages.class, "MUST_USE_CDB_ADMIN_CREDENTIALS", "", new Object[] { id.poolIdentifier().toString() }),
                null, null);
    }
}
