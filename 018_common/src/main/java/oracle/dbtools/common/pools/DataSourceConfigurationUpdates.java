/*
 * Batches data source configuration changes: start(conf) returns an Updater whose store and remove
 * calls return the updater for chaining, and closing it ends the batch. confs() exposes the
 * configurations being changed.
 */
package oracle.dbtools.common.pools;

import java.io.Closeable;
import java.io.IOException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;

public interface DataSourceConfigurationUpdates {
    DataSourceConfigurations confs();

    Updater start(SecureConfiguration conf) throws IOException;

    public interface Updater extends Closeable {
        Updater store(DataSourceIdentifier id, SecureConfiguration conf) throws IOException;   

        Updater remove(DataSourceIdentifier id) throws IOException;   

        @Override
        void close() throws IOException;
    }
}
