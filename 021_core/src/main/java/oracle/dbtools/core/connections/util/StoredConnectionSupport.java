/*
 * Gives subclasses one way to store a definition in the storage they were constructed with,
 * turning the checked StoreException into an unchecked one so the call also works where checked
 * exceptions are not allowed, such as inside lambdas.
 */
package oracle.dbtools.core.connections.util;

import java.io.UncheckedIOException;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.StoreException;

/**
 * Base of classes that find connections somewhere and store them in a {@link ConnectionStorage}.
 */
public abstract class StoredConnectionSupport {

    private final ConnectionStorage storage;

    protected StoredConnectionSupport(ConnectionStorage storage) {
        // Not checked for null; a null storage fails only at the first storeConnection call.
        this.storage = storage;
    }

    /**
     * Stores the definition.
     *
     * @throws UncheckedIOException wrapping the {@link StoreException} when it cannot be stored
     */
    public void storeConnection(ConnectionDefinition definition) {
        try {
            storage.storeDefinition(definition);
        } catch (StoreException e) {
            throw new UncheckedIOException(e);
        }
    }
}
