/*
 * Signals that the JWT profile configured on a pool cannot be used. It carries the pool
 * identifier, the pool settings and the ServiceUnavailableError. The JWT_PROFILE_NOT_AVAILABLE
 * message from DbCommonMessages receives the pool identifier text and the error as its arguments.
 */
package oracle.dbtools.common.config.db;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;

/**
 * The JWT profile configured on a pool is incomplete or invalid, so requests relying on it cannot
 * be served. The error says which check failed.
 */
public class JWTProfileNotAvailableException extends ConnectionPoolException {
    private static final long serialVersionUID = 2406209861735227035L;

    private final SecureConfiguration conf;

    public JWTProfileNotAvailableException(DataSourceIdentifier id, SecureConfiguration conf, ServiceUnavailableError error) {
        super(error, id, new TranslatableMessage(DbCommonMessages.class, "JWT_PROFILE_NOT_AVAILABLE", "",
                new Object[] { id == null ? null : id.poolIdentifier().toString(), error }));
        this.conf = conf;
    }

    @Override
    public SecureConfiguration conf() {
        return conf;
    }

    @Override
    public ConnectionPoolException duplicate() {
        // The copy shares the same identifier, settings and error objects as this exception.
        return new JWTProfileNotAvailableException(id(), conf, error());
    }
}
