/*
 * Holds one stored connection as an immutable value made through its Builder, which starts from
 * empty properties and an empty wallet and rejects null for every part it is given.
 * createConnectionDefinition reads a definition back from a storage folder, taking the identifier
 * from the folder name and recording the folder. write does the reverse, handing the property sets
 * to ConnectionStorage.storeObject with outputProperties as the writer. Only definitions read from
 * a folder know that folder, so hasCertificateWallet can find a wallet only for them.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Level;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;

/**
 * A stored connection: its identifier, its tool properties ({@code dbtools.properties}: name, type,
 * user name...), its driver properties ({@code ojdbc.properties}) and its secrets. A stored
 * definition lives in its own folder of the {@link ConnectionStorage}. Secrets are held in memory
 * only and are not written to the folder.
 */
public final class ConnectionDefinition {

    /**
     * File names inside a connection folder, used both when a folder is read and when a definition
     * is written, so the two always agree.
     */
    static final String DBTOOLS_PROPERTIES = "dbtools.properties";
    static final String OJDBC_PROPERTIES = "ojdbc.properties";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    /** Certificate wallets a connection folder may hold for TLS */
    private static final String[] CERTIFICATE_WALLETS = { "cwallet.sso", "ewallet.p12" };

    private final Connections.Identifier identifier;
    private final ConfigurationProperties dbtoolsProperties;
    private final ConfigurationProperties ojdbcProperties;
    private final Wallet wallet;
    /**
     * Null unless the definition was read from a folder.
     */
    private final Path connectionDirectory;

    private ConnectionDefinition(Builder builder) {
        this.identifier = builder.identifier;
        this.dbtoolsProperties = builder.dbtoolsProperties;
        this.ojdbcProperties = builder.ojdbcProperties;
        this.wallet = builder.wallet;
        this.connectionDirectory = builder.connectionDirectory;
    }

    /**
     * @param identifier names the definition and its storage folder
     */
    public static Builder builder(Connections.Identifier identifier) {
        return new Builder(identifier);
    }

    /**
     * Reads the definition stored in a connection folder; missing files give empty properties.
     */
    public static ConnectionDefinition createConnectionDefinition(Path directory) {
        // The last segment of the folder path becomes the identifier, so a folder found in storage
        // is identified by its name alone.
        Builder builder = builder(ConnectionIdentifiers.createIdentifier(directory.getFileName().toString()))
                .dbtoolsProperties(ConnectionStorage.loadProperties(directory.resolve(DBTOOLS_PROPERTIES)))
                .ojdbcProperties(ConnectionStorage.loadProperties(directory.resolve(OJDBC_PROPERTIES)));
        // Assigned directly because the Builder offers no setter for it; this is the only place a
        // definition gets a folder.
        builder.connectionDirectory = directory;
        return builder.build();
    }

    /**
     * Writes properties in {@code .properties} form; a {@link ConnectionStorage.StoreAction}.
     */
    public static void outputProperties(ConfigurationProperties properties, OutputStream out) throws IOException {
        properties.write(out);
    }

    public Connections.Identifier getIdentifier() {
        return identifier;
    }

    /**
     * @return the {@code name} tool property, or {@code null}
     */
    public String getConnectionName() {
        return dbtoolsProperties.getProperty(NAME);
    }

    /**
     * @return the {@code type} tool property, which selects the connection helper, or {@code null}
     */
    public String getConnectionType() {
        return dbtoolsProperties.getProperty(TYPE);
    }

    public ConfigurationProperties getDbtoolsProperties() {
        return dbtoolsProperties;
    }

    public ConfigurationProperties getOjdbcProperties() {
        return ojdbcProperties;
    }

    public Wallet getWallet() {
        return wallet;
    }

    /**
     * @return the folder the definition was read from, or {@code null} when it was not read from storage
     */
    public Path getConnectionDirectory() {
        return connectionDirectory;
    }

    /**
     * @return {@code true} when the connection folder holds a certificate wallet
     */
    public boolean hasCertificateWallet() {
        // A definition that was never read from storage has no folder to look in, so it reports no
        // wallet even if one exists in storage.
        if (connectionDirectory == null) {
            return false;
        }
        // Either file name is enough; a folder or a missing entry with that name does not count,
        // since only regular files match.
        for (String wallet : CERTIFICATE_WALLETS) {
            if (Files.isRegularFile(connectionDirectory.resolve(wallet))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the properties files in the definition's folder of the storage; driver properties only
     * when there are some.
     */
    void write(ConnectionStorage storage) throws StoreException {
        storage.storeObject(identifier, DBTOOLS_PROPERTIES, dbtoolsProperties, ConnectionDefinition::outputProperties);
        // An empty driver property set is skipped, so a definition without driver settings gets
        // only dbtools.properties from this call; the tool properties are written even when empty.
        if (!ojdbcProperties.isEmpty()) {
            storage.storeObject(identifier, OJDBC_PROPERTIES, ojdbcProperties, ConnectionDefinition::outputProperties);
        }
    }

    public static final class Builder {
        private final Connections.Identifier identifier;
        /**
         * Defaults are empty rather than null, so a built definition never has null properties or
         * a null wallet and its getters need no null checks.
         */
        private ConfigurationProperties dbtoolsProperties = ConfigurationProperties.empty();
        private ConfigurationProperties ojdbcProperties = ConfigurationProperties.empty();
        private Wallet wallet = Wallet.empty();
        private Path connectionDirectory;

        private Builder(Connections.Identifier identifier) {
            // Every definition needs an identifier; a null one fails here with
            // NullPointerException instead of later, when storing.
            this.identifier = Objects.requireNonNull(identifier);
        }

        public Builder dbtoolsProperties(ConfigurationProperties dbtoolsProperties) {
            this.dbtoolsProperties = Objects.requireNonNull(dbtoolsProperties);
            return this;
        }

        public Builder ojdbcProperties(ConfigurationProperties ojdbcProperties) {
            this.ojdbcProperties = Objects.requireNonNull(ojdbcProperties);
            return this;
        }

        public Builder wallet(Wallet wallet) {
            this.wallet = Objects.requireNonNull(wallet);
            return this;
        }

        /**
         * Each call makes a new definition that holds the builder's current property objects and
         * wallet, not copies of them.
         */
        public ConnectionDefinition build() {
            return new ConnectionDefinition(this);
        }
    }
}
