/*
 * Builds connection helpers for definitions of type "OCI_DBTOOLS". The helper's constructor reads
 * the definition's dbtools properties and picks an authentication provider, either a named OCI
 * profile or instance principal. It then builds an OCIDatabaseClient, with a region if the
 * connection sets one, and fetches the Database Tools connection named by its OCID. Display data,
 * URL and username come from DatabaseDetails built over that fetched connection. Password lookup
 * and JDBC connection creation go through the client with the same connection object.
 */
package oracle.dbtools.core.oci.connections;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionException;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.helpers.BaseConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectCredentials;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.OracleDataSources;
import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.DatabaseDetails;
import oracle.dbtools.core.oci.InstancePrincipalProvider;
import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIClientException;
import oracle.dbtools.core.oci.OCIDBToolsConnection;
import oracle.dbtools.core.oci.OCIDatabaseClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Constructs connection helpers for OCI Database Tools connections.
 */
public class OCIHelperFactory implements ConnectionHelperFactory
{
    /**
     * Connection helper for OCI Database Tools connections.
     */
    private static final class OCIConnectionHelper extends BaseConnectionHelper
    {
        /**
         * Both fields are set once in the constructor and shared by every later call, so a helper
         * always works against one fetched Database Tools connection.
         */
        private final OCIDatabaseClient client;
        private final OCIDBToolsConnection ocidbToolsConnection;

        private OCIConnectionHelper(ConnectionHelperContext ctx)
        {
            super(ctx);

            ConfigurationProperties props = definition.getDbtoolsProperties();
            try
            {
                // With no method property the profile path is taken; any value other than PROFILE
                // or INSTANCE_PRINCIPAL ends in the invalid-type failure below.
                String authenticationType = (String)props.getOrDefault("ociAuthenticationMethod", "PROFILE");
                // Stays null on the instance principal path, so the client builder is never given
                // a region there.
                String region = null;
                AuthenticationProvider authenticationProvider;
                if ("PROFILE".equals(authenticationType))
                {
                    String profileName = props.getProperty("ociProfile");
                    // A connection without ociProfile uses the profile named "DEFAULT".
                    if (profileName == null)
                    {
                        profileName = "DEFAULT";
                    }

                    OCIProfiles profiles = OCIProfiles.builder().build();
                    OCIProfile profile = profiles.getProfile(profileName);
                    // Fails when the OCI configuration holds no profile of that name, naming the
                    // profile in the message.
                    if (profile == null)
                    {
                        throw OCIClientException.of(new IllegalStateException(Messages.format("OCI_MISSING_PROFILE", profileName)));
                    }

                    // Merge in any properties associated with the connection.
                    profile = profile.wrap(props);

                    // Apply region override from connection, if present.
                    region = props.getProperty("ociRegion");

                    // The provider is the wrapped profile, so it carries the connection's own
                    // properties on top of the profile's.
                    authenticationProvider = profile;
                }
                else if ("INSTANCE_PRINCIPAL".equals(authenticationType))
                {
                    authenticationProvider = InstancePrincipalProvider.builder().build();
                }
                else
                {
                    throw ConnectionException.of(Messages.format("OCI_INVALID_AUTHENTICATION_TYPE", authenticationType));
                }

                OCIDatabaseClient.Builder dbClientBuilder = OCIDatabaseClient.builder(authenticationProvider);
                if (region != null)
                {
                    dbClientBuilder.region(region);
                }

                this.client = dbClientBuilder.build();

                // The OCID is read from the same properties written as "databaseToolsConnectionId"
                // by OCIStoredConnectionSupport.
                String ocid = definition.getDbtoolsProperties().getProperty("databaseToolsConnectionId");
                this.ocidbToolsConnection = client.createDBToolsConnection(ocid);
            }
            catch (IOException | OCIClientException e)
            {
                // IOException and OCIClientException are rethrown as ConnectionException, so a
                // helper that fails to set up is never returned.
                throw ConnectionException.of(e);
            }
        }

        @Override
        public Collection<DisplayEntry> getDisplayProperties()
        {
            List<DisplayEntry> displayEntries = new ArrayList<>();

            String connName = definition.getConnectionName();

            displayEntries.add(createDisplayEntry(ConnectionsResources.getString("SHOW_NAME"), connName));

            DatabaseDetails details = getConnectionDefinition();

            displayEntries.add(createDisplayEntry("OCID", details.getId()));
            displayEntries.add(createDisplayEntry("Type", details.getType()));
            displayEntries.add(createDisplayEntry("Username", details.getUserName()));

            // A connect string is shown when the details have one; the URL is shown only when
            // there is none.
            String connectString = details.getConnectString();
            if (connectString != null)
            {
                displayEntries.add(createDisplayEntry("Connection String", details.getConnectString()));
            }
            else
            {
                displayEntries.add(createDisplayEntry("URL", details.getURL()));
            }
            return displayEntries;
        }
        @Override
        public String getConnectionSpec()
        {
            return getConnectionDefinition().getConnectString();
        }

        @Override
        public String getURL()
        {
            return getConnectionDefinition().getURL();
        }

        @Override
        public String getUsername()
        {
            return getConnectionDefinition().getUserName();
        }

        @Override
        public TextSecret getPassword()
        {
            // The password is requested through the client on each call; the helper keeps no copy.
            return client.getPassword(ocidbToolsConnection);
        }

        @Override
        public Connection createConnection(ConnectCredentials credentials, Properties productProperties) throws SQLException
        {
            try
            {
                OracleDataSources.Builder dsBuilder = OracleDataSources.instance().builder();
                // Copies the string-valued product properties into a new set, so adding the role
                // below leaves the caller's properties unchanged.
                java.util.Properties connProperties = new Properties();
                for (String key : productProperties.stringPropertyNames())
                {
                    connProperties.setProperty(key, productProperties.getProperty(key));
                }

                // Each override is applied only when present; with null credentials the builder
                // gets no user or password here.
                if (credentials != null)
                {
                    String userOverride = credentials.getUsername();
                    if (userOverride != null)
                    {
                        dsBuilder.user(userOverride);
                    }

                    TextSecret passwordOverride = credentials.getPassword();
                    if (passwordOverride.isPresent())
                    {
                        // The secret hands its value to the builder's password setter through a
                        // callback.
                        passwordOverride.set(dsBuilder::password);
                    }

                    String role = credentials.getRole();
                    if (role != null)
                    {
                        // A requested role is passed to the driver as the internal_logon
                        // connection property.
                        connProperties.setProperty("internal_logon", role);
                    }
                }
                dsBuilder.connectionProperties(connProperties);

                // The client fills in the data source builder for the fetched connection; each
                // call builds a new data source and opens a new JDBC connection from it.
                DataSourceBuilder dataSourceBuilder = client.createDataSource(dsBuilder, ocidbToolsConnection);
                return dataSourceBuilder.build().getConnection();
            }
            catch(IOException e)
            {
                throw OCIClientException.of(e);
            }
        }

        /**
         * A new DatabaseDetails view is built on each call over the connection fetched in the
         * constructor.
         */
        private DatabaseDetails getConnectionDefinition()
        {
            return DatabaseDetails.of(ocidbToolsConnection);
        }

        private static final Set<String> IGNORE_LIST = new HashSet<>();
        static
        {
            IGNORE_LIST.add("user");
            IGNORE_LIST.add("password");
            IGNORE_LIST.add("oracle.net.tns_admin");
        }
    }

    @Override
    public String getConnectionType()
    {
        // The same value OCIStoredConnectionSupport writes as "type" into the definitions it
        // creates.
        return "OCI_DBTOOLS";
    }

    @Override
    public ConnectionHelper createConnectionHelper(ConnectionHelperContext ctx)
    {
        return createOciConnectionHelper(ctx);
    }

    /**
     * Creates a helper for OCI connections.
     * @param ctx the context information for the helper.
     * @return the new helper
     */
    public static ConnectionHelper createOciConnectionHelper(ConnectionHelperContext ctx)
    {
        // Each call builds a new helper, and with it a new client and a new lookup of the Database
        // Tools connection.
        return new OCIConnectionHelper(ctx);
    }
}
