/*
 * Makes connections through a ConnectionHelper found for a Database Tools connection definition
 * built from the pool settings. Builder.build checks the settings, builds the definition and looks
 * up the helper. The factory then uses the helper twice: for the URL and credentials that
 * configure puts into a DataSourceBuilder, and to open connections in connect. In direct mode, the
 * builder's username and password replace the helper's credentials in both paths.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionException;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.helpers.ConnectCredentials;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.common.util.SecretsUtil;

/**
 * Makes connections described by an OCI Database Tools connection, named by the
 * db.databaseToolsConnection setting. The connection helper registered for OCI Database Tools
 * connections resolves it, with the OCI credentials of the profile named by db.ociProfile, or of
 * the instance principal when db.authProvider asks for it. A direct factory connects as the given
 * user instead of the connection's own.
 */
public class OCIConnectionFactory extends ConnectionFactory {

    /**
     * Written as the type property of the definition passed to ConnectionHelperFactory.
     */
    static final String CONNECTION_TYPE = "OCI_DBTOOLS";
    /**
     * Compared ignoring case with the db.authProvider setting.
     */
    private static final String INSTANCE_PRINCIPAL = "instance_principal";

    private final ConnectionHelper helper;
    private final String directUser;
    private final TextSecret directPassword;

    private OCIConnectionFactory(Builder b, ConnectionHelper helper) {
        // The superclass receives the same settings through ConnectionFactory's builder.
        super(ConnectionFactory.builder().properties(b.conf));
        this.helper = helper;
        // A null isDirect counts as false. In that case the builder's username and password are
        // dropped, and the helper's credentials are used.
        boolean direct = Boolean.TRUE.equals(b.isDirect);
        this.directUser = direct ? b.username : null;
        // In direct mode with no password, directUser is set but directPassword stays null, and
        // configure passes that null to the builder.
        this.directPassword = direct && b.password != null ? SecretsUtil.toTextSecret(b.password.toCharArray(), true) : null;
    }

    /**
     * The URL and credentials of the Database Tools connection (or the direct user's).
     */
    @Override
    public void configure(DataSourceBuilder<?> builder) throws SQLException {
        // The URL always comes from the helper, even in direct mode.
        builder.url(helper.getURL());
        if (directUser != null) {
            builder.user(directUser);
            builder.password(directPassword);
        } else {
            builder.user(helper.getUsername());
            TextSecret password = helper.getPassword();
            // When the helper has no password, the DataSourceBuilder's password is left as it was.
            if (password != null) {
                builder.password(password);
            }
        }
    }

    @Override
    protected Connection connect(String connectUser, TextSecret connectPassword) throws SQLException {
        // Precedence is the direct user first, then the user the caller passed. With neither,
        // credentials stay null and the helper is called without any.
        ConnectCredentials credentials = null;
        if (directUser != null) {
            credentials = ConnectCredentials.of(directUser, directPassword, null);
        } else if (connectUser != null) {
            credentials = ConnectCredentials.of(connectUser, connectPassword, null);
        }
        try {
            // Each call passes a new, empty Properties. ConnectionException is wrapped so that
            // callers only need to handle SQLException.
            return helper.createConnection(credentials, new Properties());
        } catch (ConnectionException e) {
            throw new SQLException(e);
        }
    }

    /**
     * Only properties() is required before build(). The other setters matter only for direct mode.
     */
    public static class Builder {
        private SecureConfiguration conf;
        private Boolean isDirect;
        private String password;
        private String username;

        public Builder() {
        }

        public OCIConnectionFactory build() throws DatabaseToolsConnectionEstablishmentException, SQLException {
            // Missing settings and a missing or empty connection identifier are both reported as
            // DatabaseToolsConnectionEstablishmentException before any helper lookup.
            if (conf == null) {
                throw new DatabaseToolsConnectionEstablishmentException("No configuration supplied");
            }
            String ocid = conf.get("db.databaseToolsConnection");
            if (ocid == null || ocid.isEmpty()) {
                throw new DatabaseToolsConnectionEstablishmentException("The setting db.databaseToolsConnection is not set");
            }
            ConfigurationProperties.Builder properties = ConfigurationProperties.builder()
                    .set("type", CONNECTION_TYPE)
                    .set("databaseToolsConnectionId", ocid);
            // For example, a db.authProvider of "Instance_Principal" selects INSTANCE_PRINCIPAL.
            // Any other value, or none, selects PROFILE with db.ociProfile, or "DEFAULT" when that
            // is unset.
            if (INSTANCE_PRINCIPAL.equalsIgnoreCase(conf.get("db.authProvider"))) {
                properties.set("ociAuthenticationMethod", "INSTANCE_PRINCIPAL");
            } else {
                properties.set("ociAuthenticationMethod", "PROFILE");
                properties.set("ociProfile", conf.get("db.ociProfile", "DEFAULT"));
            }
            ConnectionDefinition definition = ConnectionDefinition.builder(ConnectionIdentifiers.createIdentifier(ocid))
                    .dbtoolsProperties(properties.build())
                    .build();
            try {
                // A RuntimeException from the helper lookup or from the factory's constructor is
                // wrapped as a DatabaseToolsConnectionEstablishmentException.
                ConnectionHelper helper = ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(definition));
                return new OCIConnectionFactory(this, helper);
            } catch (RuntimeException e) {
                throw new DatabaseToolsConnectionEstablishmentException(e);
            }
        }

        public Builder isDirect(Boolean isDirect) {
            this.isDirect = isDirect;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder properties(SecureConfiguration conf) {
            this.conf = conf;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }
    }
}
