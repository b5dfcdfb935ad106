/*
 * Turns a DatabaseTools connection into JDBC DataSourceBuilder settings. createDBToolsConnection
 * fetches the connection model by OCID. For Oracle connections, createDataSource then fills in
 * user and password from the secrets service, advanced properties, an autonomous database wallet,
 * and the JDBC URL. When the connection names a private endpoint, a bastion session and local
 * tunnel may replace the connect string with one pointing at a local port; otherwise an HTTPS
 * proxy from the ProxyChecker may be added. The secrets and database service clients are either
 * supplied on the builder or created as child clients that share this client's provider, region
 * and timeout.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.databasetools.DatabaseToolsClient;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionOracleDatabase;
import com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint;
import com.oracle.bmc.databasetools.model.DatabaseToolsRelatedResource;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPassword;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPasswordSecretId;
import com.oracle.bmc.databasetools.model.LifecycleState;
import com.oracle.bmc.databasetools.model.RelatedResourceEntityType;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse;
import com.oracle.bmc.model.BmcException;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.stream.IntStream;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.core.proxy.ProxyChecker;
import oracle.dbtools.core.secrets.TextSecret;

import static oracle.dbtools.core.oci.OCIUtils.info;
import static oracle.dbtools.core.oci.OCIUtils.isEmpty;
import static oracle.dbtools.core.oci.OCIUtils.warn;

public final class OCIDatabaseClient extends OCIClient {
    private static final String JDBC_ORACLE_THIN = "jdbc:oracle:thin:@";
    private static final String JDBC_ORACLE_THICK = "jdbc:oracle:oci:@";

    /**
     * Field initializers run after super(builder) returns, so createClient already sees this
     * client's region, endpoint and configuration here.
     */
    private final DatabaseToolsClient dbToolsClient = createClient(DatabaseToolsClient.builder());
    private final OCISecretsClient secretsClient;
    private final OCIDatabaseServiceClient dbClient;
    private final boolean useThick;
    private final ProxyChecker proxyChecker;

    public final static class Builder extends OCIClient.Builder<Builder, OCIDatabaseClient> {
        private ProxyChecker proxy;
        private boolean useThick = false;
        private OCISecretsClient secretsClient;
        private OCIDatabaseServiceClient databaseClient;

        private Builder(AuthenticationProvider profile) {
            super(profile);
        }

        public Builder proxy(ProxyChecker proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder useThick(boolean useThick) {
            this.useThick = useThick;
            return this;
        }

        public Builder secretsClient(OCISecretsClient secretsClient) {
            this.secretsClient = secretsClient;
            return this;
        }

        public Builder databaseClient(OCIDatabaseServiceClient databaseClient) {
            this.databaseClient = databaseClient;
            return this;
        }

        @Override
        public OCIDatabaseClient build() {
            return new OCIDatabaseClient(this);
        }
    }

    public static OCIDatabaseClient.Builder builder(AuthenticationProvider profile) {
        return new Builder(profile);
    }

    /**
     * A null regionName leaves the region unset, so configureClient does not call region on SDK
     * builders.
     */
    public static OCIDatabaseClient of(OCIProfile profile, String regionName) {
        Builder builder = builder(profile);
        if(regionName != null) {
            builder.region(regionName);
        }
        
        return builder.build();
    }

    private OCIDatabaseClient(Builder builder) {
        super(builder);
        
        // Supplied clients are used as given. Otherwise child clients are built that inherit the
        // provider, region and connection timeout, but not the endpoint.
        this.secretsClient = builder.secretsClient != null ?
                               builder.secretsClient :
                               createChildClient(OCISecretsClient::builder).build();
        this.dbClient = builder.databaseClient != null ?
                            builder.databaseClient :
                            createChildClient(OCIDatabaseServiceClient::builder).build();
        // Without an explicit checker, a default one from ProxyChecker.builder() decides whether a
        // proxy is used.
        this.proxyChecker = builder.proxy != null ? builder.proxy : ProxyChecker.builder().build();
        this.useThick = builder.useThick;
    }

    /**
     * The OCID is only passed to the service. A failed fetch is logged and converted: an Error
     * cause is rethrown, any other cause is wrapped, and a failure with no cause gets the service
     * message plus the invalid-OCID hint.
     */
    public OCIDBToolsConnection createDBToolsConnection(String ocid) {
        GetDatabaseToolsConnectionRequest connectionRequest = GetDatabaseToolsConnectionRequest.builder()
                .databaseToolsConnectionId(ocid)
                .build();

        GetDatabaseToolsConnectionResponse connectionResponse;
        try {
            info("Fetching DatabaseTools Connection info (OCID: {0})", ocid);
            connectionResponse = dbToolsClient.getDatabaseToolsConnection(connectionRequest);
        } catch (BmcException be) {
            warn("Error fetching DatabaseTools Connection (OCID: {0}; error: {1})",
                    ocid, be.getUnmodifiedMessage());

            Throwable cause = be.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause != null) {
                throw OCIClientException.of(cause);
            } else {
                StringBuilder sb = new StringBuilder(be.getUnmodifiedMessage()).append("\n");
                sb.append(Messages.getString("OCI_INVALID_OCID"));
                throw OCIClientException.of(sb.toString());
            }
        }

        DatabaseToolsConnection dbToolsConn = connectionResponse.getDatabaseToolsConnection();

        return OCIDBToolsConnection.builder().ocid(ocid).dbtoolsConnection(dbToolsConn).build();
    }

    // Note: currently only ORACLE connection are supported
    public DataSourceBuilder createDataSource(DataSourceBuilder builder, OCIDBToolsConnection ocidbToolsConnection) throws SQLException, IOException {
        // Connections of any other database type return the builder unchanged.
        info("Creating a datasource for {0}", ocidbToolsConnection.getOCID());
        DatabaseToolsConnection dbToolsConn = ocidbToolsConnection.getDbtoolsConnection();

        if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase) {
            processOracleDatabase(builder, (DatabaseToolsConnectionOracleDatabase) dbToolsConn);
        }

        return builder;
    }

    /**
     * Order matters. Credentials are set only when the builder has none, then advanced properties
     * and any autonomous wallet are applied, then a private endpoint tunnel may rewrite the
     * connect string, and the URL is set last from the final string.
     */
    private void processOracleDatabase(DataSourceBuilder builder, DatabaseToolsConnectionOracleDatabase oracleDatabase) throws IOException, SQLException {
        info("Processing Oracle DatabaseTools Connection");

        String connString = oracleDatabase.getConnectionString();

        // Existing credentials take precedence. Only a password stored as a secret id is looked
        // up, so other password kinds leave the password unset.
        if (!builder.hasCredentials()) {
            String username = oracleDatabase.getUserName();

            DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
            String secretID = dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId ?
                                  ((DatabaseToolsUserPasswordSecretId) dbToolsPwd).getSecretId() :
                                  null;

            processCredentials(builder, username, secretID);
        }

        // Each advanced property becomes a JDBC connection property; a null map adds nothing.
        Map<String, String> advProps = oracleDatabase.getAdvancedProperties();

        // Process any advanced properties defined on the connection
        if (advProps != null) {
            info("Processing advanced properties set on connection");
            Properties props = new Properties();
            advProps.entrySet().forEach(e -> props.setProperty(e.getKey(), e.getValue()));
            builder.connectionProperties(props);
        }

        DatabaseToolsRelatedResource relatedResource = oracleDatabase.getRelatedResource();
        if (relatedResource != null) {
            info("relatedResource set: {0} ", relatedResource.getEntityType());

            // Only autonomous database resources trigger the wallet download; other entity types
            // are logged and ignored.
            if (RelatedResourceEntityType.Autonomousdatabase.equals(relatedResource.getEntityType())) {
                String identifier = relatedResource.getIdentifier();

                handleAutonomousDatabase(builder, identifier);
            }
        }

        String privateEndpointId = oracleDatabase.getPrivateEndpointId();

        // Private endpoint that needs a tunnel created?
        if (!isEmpty(privateEndpointId)) {
            info("Found private endpoint (privateEndpointId: {0})", privateEndpointId);

            connString = createEndpointTunnel(oracleDatabase, privateEndpointId, connString);
            // A null result from the tunnel step is reported as an unsupported connect string.
            if (connString == null) {
                throw new IOException(Messages.format(
                        "ENDPOINT_ERROR_UNSUPPORTED_CONNECT_STRING",
                        connString));
            }
        } else {
            // The proxy check applies only to connections without a private endpoint.
            processProxy(builder, connString);
        }

        // For example, connect string host:1521/svc becomes jdbc:oracle:thin:@host:1521/svc, or
        // jdbc:oracle:oci:@host:1521/svc when useThick is set.
        builder.url(useThick ?
                        JDBC_ORACLE_THICK + connString :
                        JDBC_ORACLE_THIN + connString);
    }

    /**
     * Returns the connect string to use. It is unchanged when no bastion matches the endpoint's
     * subnet; otherwise it is rewritten to the local port of a tunnel through a found or newly
     * created bastion session.
     */
    private String createEndpointTunnel(DatabaseToolsConnectionOracleDatabase oracleDatabase,
                                        String privateEndpointId,
                                        String connectString) throws IOException {
        String dbIP = null;

        DatabaseToolsRelatedResource relatedResource = oracleDatabase.getRelatedResource();
        // For an autonomous database, the database's own private endpoint IP is looked up first,
        // so it can override the DatabaseTools endpoint IP below.
        if (relatedResource != null && RelatedResourceEntityType.Autonomousdatabase.equals(
                relatedResource.getEntityType())) {
            String autonomousID = relatedResource.getIdentifier();
            dbIP = dbClient.getPrivateEndpointIp(autonomousID);
        }

        GetDatabaseToolsPrivateEndpointRequest privateEndpointRequest =
                GetDatabaseToolsPrivateEndpointRequest.builder()
                        .databaseToolsPrivateEndpointId(privateEndpointId)
                        .build();

        GetDatabaseToolsPrivateEndpointResponse privateEndpointResponse =
                executeRequest(() -> dbToolsClient.getDatabaseToolsPrivateEndpoint(privateEndpointRequest));

        DatabaseToolsPrivateEndpoint privateEndpoint = privateEndpointResponse.getDatabaseToolsPrivateEndpoint();

        // Check status of private endpoint
        LifecycleState state = privateEndpoint.getLifecycleState();
        info("Verifying private endpoint state (privateEndpointId: {0}; state: {1}", privateEndpointId,
                state);

        // Any state other than Active, null included, stops the method with an IOException that
        // names the state.
        if (LifecycleState.Active != state) {
            throw new IOException(Messages.format("ENDPOINT_ERROR_INACTIVE_STATE", state));
        }

        // Check that there is a bastion available in the same subnet as the endpoint
        String subnetID = privateEndpoint.getSubnetId();
        info("private endpoint subnet: {0} ", subnetID);

        // The bastion client is built with this client's provider and region through createFrom.
        OCIBastionClient bastionClient = createFrom(OCIBastionClient.builder(getAuthenticationProvider()));
        String bastionID = bastionClient.findBastion(oracleDatabase.getCompartmentId(), subnetID);
        // A missing bastion in the subnet is logged as info, not raised, and the original string
        // is returned unchanged.
        if (bastionID == null) {
            info(Messages.format("ENDPOINT_ERROR_NO_MATCHING_BASTION", subnetID));
            return connectString;
        } else {
            // Prefer the database's own private endpoint IP when one is known
            String endpointIP;
            if (!isEmpty(dbIP)) {
                endpointIP = dbIP;
            } else {
                endpointIP = privateEndpoint.getPrivateEndpointIp();
            }

            info("determining remote address to use (endpointIP: {0}; dbIP: {1})",
                    privateEndpoint.getPrivateEndpointIp(), dbIP);

            PrivateEndpointConfiguration endpointConfig =
                    PrivateEndpointConfiguration.builder()
                            // Careful to make sure that the correct IP is being used.
                            .endpointIP(endpointIP)
                            .originalConnectString(connectString)
                            .build();

            // Security failures while creating the session or tunnel are rethrown as IOException
            // to fit this method's signature.
            try {
                OCIBastionClient.SessionDetails sessionDetails = bastionClient.findOrCreateSession(bastionID, endpointConfig);

                int localPort = bastionClient.openTunnel(endpointConfig, sessionDetails);
                connectString = endpointConfig.updateConnectStringWithPort(localPort);

            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        return connectString;
    }

    /**
     * Downloads the wallet for the autonomous database identifier and lets the wallet apply its
     * settings to the builder.
     */
    private void handleAutonomousDatabase(DataSourceBuilder builder, String identifier) throws IOException, SQLException {
        info("fetching wallet");
        OracleWalletArchive wallet = dbClient.getWallet(identifier);

        wallet.configure(builder);
    }

    /**
     * When the checker returns a proxy URI for the connect string, its host and port become the
     * Oracle Net HTTPS proxy properties. A null URI adds nothing.
     */
    private void processProxy(DataSourceBuilder builder, String connectString) {
        URI proxy = proxyChecker.getProxy(connectString);
        if(proxy != null) {
            Properties props = new Properties();
            props.setProperty("oracle.net.httpsProxyHost", proxy.getHost());
            props.setProperty("oracle.net.httpsProxyPort", Integer.toString(proxy.getPort()));

            builder.connectionProperties(props);
        }
    }

    /**
     * A null username or secret id leaves the user or password untouched on the builder.
     */
    private void processCredentials(DataSourceBuilder builder, String username, String secretID) {
        if (username != null) {
            builder.user(username);
        }

        if (secretID != null) {
            info("Looking up password from secret store");

            TextSecret secret = getSecret(secretID);

            builder.password(secret);
        }
    }

    /**
     * Returns the secrets client's result for secretID.
     */
    public TextSecret getSecret(String secretID) {
        TextSecret secret = TextSecret.none();

        info("Looking up password from secret store");

        secret = secretsClient.getSecret(secretID);

        return secret;
    }

    /**
     * Returns TextSecret.none() unless the connection is Oracle and its password is stored as a
     * secret id, in which case the secret is fetched.
     */
    public TextSecret getPassword(OCIDBToolsConnection ocidbToolsConnection) {
        TextSecret secret = TextSecret.none();
        DatabaseToolsConnection dbToolsConn = ocidbToolsConnection.getDbtoolsConnection();

        if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase) {
            DatabaseToolsConnectionOracleDatabase oracleDatabase = (DatabaseToolsConnectionOracleDatabase) dbToolsConn;
            DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
            String secretID = dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId ?
                                  ((DatabaseToolsUserPasswordSecretId) dbToolsPwd).getSecretId() :
                                  null;

            if (secretID != null) {
                secret = getSecret(secretID);
            }

        }

        return secret;
    }

    // Builds a password from special characters, digits and upper/lower case letters, starting with a lower case letter
    private static String generatePassword() {
        // The result is one lowercase letter followed by 25 shuffled characters: four specials,
        // two digits, eight uppercase and eleven lowercase letters, 26 characters in total.
        Random random = new SecureRandom();
        List<Character> chars = new ArrayList<>();
        for (int i = 0; i < 2; ++i) {
            chars.add('@');
            chars.add('#');
        }

        // The random.ints bounds include the origin and exclude the bound, so codes are drawn from
        // 48 to 56 here, 65 to 89 for uppercase and 97 to 121 for lowercase.
        IntStream ints = random.ints(2, 48, 57);
        ints.forEach(value -> chars.add((char) value));
        IntStream upperAlphas = random.ints(8, 65, 90);
        upperAlphas.forEach(value -> chars.add((char) value));
        StringBuilder buff = new StringBuilder();
        IntStream lowerAlphas = random.ints(12, 97, 122);
        lowerAlphas.forEach(value -> {
            // The first lowercase value starts the buffer, so the password begins with a letter;
            // the remaining lowercase values join the shuffled list.
            if(buff.length() == 0) {
                buff.append((char) value);
            } else {
                chars.add((char) value);
            }
        });

        // Shuffling with the same SecureRandom mixes the character classes before they are
        // appended after the leading letter.
        Collections.shuffle(chars, random);
        for (char ch : chars) {
            buff.append(ch);
        }

        return buff.toString();
    }
}
