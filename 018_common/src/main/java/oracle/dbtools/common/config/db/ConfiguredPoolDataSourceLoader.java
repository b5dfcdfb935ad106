/*
 * Turns a pool identifier or a configuration holder into a `DatabasePoolConfiguration` and hands
 * it to the subclass's `load`, which does the actual pool building.
 */
package oracle.dbtools.common.config.db;

import java.time.Clock;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.jdbc.HasConfiguration;

/*
Configures and loads pools
 */
public abstract class ConfiguredPoolDataSourceLoader<T extends ConfiguredPoolDataSource> {
    private final DatabasePoolConfigurations confs;

    protected ConfiguredPoolDataSourceLoader(Clock clock) {
        this(new DatabasePoolConfigurations(clock));
    }

    protected ConfiguredPoolDataSourceLoader(DatabasePoolConfigurations confs) {
        this.confs = confs;
    }

    public abstract T load(DatabasePoolConfiguration poolOnlyConfig) throws ConnectionPoolException;

    /**
     * Needs the configurations helper given to the constructor; a null one throws
     * `IllegalStateException` before any lookup.
     */
    public T load(DataSourceIdentifier id)  throws ConnectionPoolException {
        if (confs == null) {
            throw new IllegalStateException();
        }
        DatabasePoolConfiguration conf = confs.from(id);
        return load(conf);
    }

    /**
     * A holder without configuration is rejected as non-existent for its id, before any conversion
     * or loading.
     */
    public T load(HasConfiguration hasConfiguration) throws ConnectionPoolException {
        DataSourceIdentifier id = hasConfiguration.id();
        SecureConfiguration conf = hasConfiguration.conf();
        if (conf == null) {
            throw ConnectionPoolExceptions.configurationDoesNotExist(id);
        }
        DatabasePoolConfiguration poolConf = confs.from(hasConfiguration);
        return load(poolConf);
    }
}
