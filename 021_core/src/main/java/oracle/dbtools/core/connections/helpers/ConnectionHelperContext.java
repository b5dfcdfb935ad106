/*
 * Holds the two inputs a ConnectionHelperFactory uses to create a ConnectionHelper: a connection
 * definition and a MessageLogger. Both must be non-null when the context is made. The one-argument
 * factory supplies a logger over the java.util.logging logger named after ConnectionHelper.
 */
package oracle.dbtools.core.connections.helpers;

import java.util.Objects;
import java.util.logging.Logger;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.util.MessageLogger;

/**
 * What a {@link ConnectionHelperFactory} is given to create a {@link ConnectionHelper}: the stored
 * connection definition and where to report messages.
 */
public final class ConnectionHelperContext {

    private final ConnectionDefinition definition;
    private final MessageLogger logger;

    private ConnectionHelperContext(ConnectionDefinition definition, MessageLogger logger) {
        // A null definition or logger fails here with NullPointerException rather than later
        // inside a helper.
        this.definition = Objects.requireNonNull(definition);
        this.logger = Objects.requireNonNull(logger);
    }

    /**
     * A context reporting to the {@code java.util.logging} logger of {@link ConnectionHelper}.
     */
    public static ConnectionHelperContext of(ConnectionDefinition definition) {
        // The logger is named by the fully qualified class name of ConnectionHelper, so its level
        // and handlers follow that logger's configuration.
        return of(definition, MessageLogger.of(Logger.getLogger(ConnectionHelper.class.getName())));
    }

    public static ConnectionHelperContext of(ConnectionDefinition definition, MessageLogger logger) {
        return new ConnectionHelperContext(definition, logger);
    }

    public ConnectionDefinition getDefinition() {
        return definition;
    }

    public MessageLogger getLogger() {
        return logger;
    }
}
