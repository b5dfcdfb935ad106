/*
 * Gives a lightweight handle to one stored connection, with its identifier, name and dbtools
 * properties available without building the full ConnectionDefinition. The directory-based variant
 * reads only dbtools.properties when it is created, and builds a definition from the directory on
 * each getConnectionDefinition call. The definition-based variant wraps a definition that is
 * already built and answers every query from it. Because the constructor is private, only the
 * nested subclasses can extend this class.
 */
package oracle.dbtools.core.connections.storage;

import java.nio.file.Path;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;

/**
 * Reference to a stored connection; the full definition is loaded on demand.
 *
 * @see ConnectionStorage
 */
public abstract class ConnectionReference {

    /**
     * Fixed at construction. For a directory-based reference it comes from the folder name.
     */
    private final Connections.Identifier identifier;

    public abstract String getConnectionName();

    public final Connections.Identifier getConnectionIdentifier() {
        return identifier;
    }

    public abstract String getDbtoolsProperty( String propertyName );

    public abstract ConnectionDefinition getConnectionDefinition();

    private ConnectionReference( Connections.Identifier identifier ) {
        this.identifier = identifier;
    }

    /**
     * Derives the identifier from the last path element, so it matches the folder name in the
     * store. Only dbtools.properties is read here.
     */
    static ConnectionReference of(Path directory) {
        Connections.Identifier identifier = ConnectionIdentifiers.createIdentifier( directory.getFileName().toString() );
        return new DeferredReference( identifier, directory );        
    }

    static ConnectionReference of(ConnectionDefinition connectionDefinition) {
        return null;
    }

    private static class DefinitionReference extends ConnectionReference {

        private final ConnectionDefinition connectionDefinition;

        private DefinitionReference(ConnectionDefinition definition) {
            super( definition.getIdentifier() );
            connectionDefinition = definition;
        }

        @Override
        public String getConnectionName() {
            return connectionDefinition.getConnectionName();
        }

        @Override
        public String getDbtoolsProperty(String propertyName) {
            return connectionDefinition.getDbtoolsProperties().getProperty( propertyName );
        }

        @Override
        public ConnectionDefinition getConnectionDefinition() {
            return connectionDefinition;
        }

    }

    private static class DeferredReference extends ConnectionReference {

        private final ConfigurationProperties dbtoolsProperties;
        private final Path connectionDirectory;

        @Override
        public String getDbtoolsProperty( String propertyName ) {
            return dbtoolsProperties.getProperty( propertyName );
        }

        @Override
        public ConnectionDefinition getConnectionDefinition() {
            // No result is cached, so each call builds a fresh definition from the directory.
            return ConnectionDefinition.createConnectionDefinition( connectionDirectory );
        }

        @Override
        public String getConnectionName() {
            // Uses the stored display name when present, else falls back to the identifier text.
            String connectionName = dbtoolsProperties.getProperty( "name" ); //$NON-NLS-1$
            return connectionName != null ? connectionName
                    : getConnectionIdentifier().toString();
        }

        private DeferredReference( Connections.Identifier identifier, Path connectionDirectory ) {
            super( identifier );
            this.connectionDirectory = connectionDirectory;
            Path dbTools = connectionDirectory.resolve( "dbtools.properties" ); //$NON-NLS-1$
            // A missing or unreadable file gives empty properties, so getDbtoolsProperty then
            // returns null for every key.
            dbtoolsProperties = ConnectionStorage.loadProperties( dbTools );
        }

    }

}
