/*
 * At startup, checks each configured pool identifier against the DataSourceProvider. It counts the
 * usable pools and logs a warning for each unusable one. Shutdown has nothing to release because
 * the class holds no resource of its own.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Checks every configured pool at startup and logs the ones that are not usable, so
 * configuration problems show before the first request.
 */
@Provides({ DataSourceValidation.class, Lifecycle.class })
public class DataSourceValidation implements Lifecycle {
    private final DataSourceConfigurations confs;
    private final Log log;
    private final DataSourceProvider pools;

    @Inject
    DataSourceValidation(Log log, DataSourceConfigurations confs, DataSourceProvider pools) {
        this.log = log;
        this.confs = confs;
        this.pools = pools;
    }

    /**
     * @return the number of configured pools that are usable
     */
    public int validate() {
        int valid = 0;
        // Pools are checked one after another, and an invalid pool does not stop the checks of the
        // pools after it.
        for (DataSourceIdentifier id : confs.dataSourceIdentifiers()) {
            if (pools.isValid(id, true)) {
                valid++;
            } else {
                log.warning("The pool named: " + id + " is invalid");
            }
        }
        return valid;
    }

    @Override
    public void shutdown() {
        // nothing held
    }

    @Override
    public void startup() {
        // Startup drops the count that validate returns; only the logged warnings matter here.
        validate();
    }
}
