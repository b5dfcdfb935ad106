/*
 * Wraps a connection pool configuration failure with whatever error code, identifier, message and
 * cause the caller supplies, plus the configuration involved, so handlers can read it through
 * conf().
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ConnectionPoolConfigurationException extends ConnectionPoolException implements HasConfiguration {

    /**
     * This constructor is package-private; unlike the fixed-error siblings, it takes its error and
     * message from the caller.
     */
    ConnectionPoolConfigurationException(final ServiceUnavailableError error,
                                         final DataSourceIdentifier id,
                                         final Translatable msg,
                                         final Throwable cause, 
                                         final SecureConfiguration conf) {
        super(error, id, msg, cause);
        this.conf = conf;
    }
    
    @Override
    public SecureConfiguration conf() {
        return conf;
    }

    @Override
    public ConnectionPoolException duplicate() {
        // Rebuilds the exception from the superclass accessors and keeps the stored translatable
        // message as it is instead of building a new one.
        return new ConnectionPoolConfigurationException(
                super.error(),
                super.id(),
                super.getTranslatableMessage(),
                super.getCause(),
                conf);
    }
    
    private final SecureConfiguration conf;
    
    private static final long serialVersionUID = 5137777451286089634L;
}
