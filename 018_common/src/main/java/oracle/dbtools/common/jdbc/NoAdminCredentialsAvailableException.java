/*
 * Reports, as a service-unavailable error, that the pool holds no administrator credentials. It
 * shares the code MISSING_ADMIN_CREDENTIALS with MustUseAdminCredentialsException and differs only
 * in its message key, NO_ADMIN_CREDENTIALS_AVAILABLE.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;

/**
 * The pool has no administrator credentials for the requested connection.
 */
class NoAdminCredentialsAvailableException extends ConnectionPoolConfigurationException {

    private static final long serialVersionUID = 1L;

    NoAdminCredentialsAvailableException(DataSourceIdentifier id) {
        super(ServiceUnavailableError.MISSING_ADMIN_CREDENTIALS, id,
                new TranslatableMessage(DbCommonMessages.class, "NO_ADMIN_CREDENTIALS_AVAILABLE", "", new Object[] { id.poolIdentifier().toString() }),
                null, null);
    }
}
