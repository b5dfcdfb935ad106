/*
 * Signals a pool failure and keeps the pool's configuration next to the error code, pool
 * identifier, translatable message and cause held by ConnectionPoolException. duplicate rebuilds
 * an equivalent exception from those five values.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class AllConnectionsInUseException extends ConnectionPoolException implements HasConfiguration {

    public AllConnectionsInUseException(final ServiceUnavailableError error,
            final DataSourceIdentifier id, final Translatable msg, final Throwable cause,
            final SecureConfiguration conf) {
        super(error, id, msg, cause);
        this.conf = conf;
    }

    @Override
    public ConnectionPoolException duplicate() {
        // The copy passes along the same conf and cause references, so the original and the
        // duplicate share one configuration object.
        return new AllConnectionsInUseException(
                super.error(),
                super.id(),
                super.getTranslatableMessage(),
                super.getCause(),
                conf);
    }
 
    @Override
    public SecureConfiguration conf() {
        return conf;
    }
  
    public final SecureConfiguration conf;
    
    private static final long serialVersionUID = -5999600572633607684L;
    
}
