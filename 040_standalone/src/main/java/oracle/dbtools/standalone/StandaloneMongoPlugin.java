/*
 * Connects the StandaloneMongoProvider interface to MongoServerConnector's static connection
 * clearing, with its Log supplied by constructor injection.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.StandaloneMongoProvider;

/**
 * Implementation for {@link StandaloneMongoProvider} to provide a interface for Database to interact with standalone.
 */

@Provides
public class StandaloneMongoPlugin implements StandaloneMongoProvider {

    private final Log log;

    @Inject
    public StandaloneMongoPlugin(Log log) {
        this.log = log;
    }

    @Override
    public boolean clearConnections(String targetHostName) {
        // Stays false if the call throws. The exception is only logged at info level, so callers
        // see a failure only as false.
        boolean status = false;
        try {
            status = MongoServerConnector.clearMongoConnections(targetHostName);
        }
        catch (Exception e) {
            log.info("Error occurred clearing mongo connections for " + targetHostName + ". Reason - " + e.getLocalizedMessage());
        }

        return status;
    }
}
