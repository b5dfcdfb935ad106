/*
 * Keeps one QueryRegistrations per schema name, created on first request and cleaned up when
 * removed. Removal happens through invalidate for a single schema or invalidateAll at shutdown.
 * The removal listener runs cleanUp on every value taken out of the cache.
 */
package oracle.dbtools.websocket.cqn;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSources;
import oracle.dbtools.plugin.api.logging.Log;

@Provides({SchemaMappings.class, Lifecycle.class})
@ApplicationScoped
public class SchemaMappings implements Lifecycle {
    private final Log log;

    private final LoadingCache<String, QueryRegistrations> activeSchemas;
    @Inject
    SchemaMappings(Log log, CQNPullRegistration registrar, JDBCDataSources dataSources) {
        this.log = log;
        // No size limit or expiry is set, so an entry stays until it is invalidated;
        // initialCapacity is only a sizing hint.
        this.activeSchemas = CacheBuilder.newBuilder()
        		.initialCapacity(10)
        		.removalListener(notification -> {
					QueryRegistrations registers = (QueryRegistrations) notification.getValue();
					registers.cleanUp();
				})  
        		.build(
                new CacheLoader<String, QueryRegistrations>() {
                    @Override
                    public QueryRegistrations load(String schema) {
                        return new QueryRegistrations(schema, dataSources, log, registrar, new EmptyListener());
                    }
                });
    }

    // Passed to every new QueryRegistrations as its schema callback; accepting a schema only
    // writes an info log line.
    protected class EmptyListener implements Consumer<String> {
        @Override
        public void accept(String schema) {
            log.info("unsubscribed schema:: " + schema);
        }
    }

    // Loads the entry on first use; a loader failure reported as ExecutionException is logged and
    // rethrown as IllegalArgumentException.
    public final QueryRegistrations getActiveQueries(String schema) throws IllegalArgumentException {
        try {
            return activeSchemas.get(schema);
        } catch (ExecutionException e) {
            log.severe(schema + " :: QueryCache could not be fetched!");
            throw new IllegalArgumentException(e);
        }
    }

    public final void invalidate(String schema) {
        activeSchemas.invalidate(schema);
    }

    @Override
    public void startup() {

    }

    @Override
    public void shutdown() {
        activeSchemas.invalidateAll();
    }
}
