package oracle.dbtools.core.connections.helpers.ora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.helpers.BaseConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectCredentials;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.storage.Wallet;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Raw connectivity support for Oracle targets using JDBC.
 * The default URL format is: <pre>    jdbc:oracle:{drivertype}:@//{connection spec}</pre>
 * Since the {@link ConnectionHelper#getURL() getURL} method is public, other techniques can be
 * configured, such as doing this programatically.
 *
 * @see ConnectionHelper
 */
public abstract class BaseOracleConnectionHelper extends BaseConnectionHelper implements Constants {

    /**
     * Wallet location handed to the driver when a certificate wallet exists but no location was
     * configured; ${TNS_ADMIN} is left for the driver to expand.
     */
    private static final String DEFAULT_WALLET_LOCATION =
            "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=${TNS_ADMIN})))"; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param ctx shared context for handling connection configuration
     */
    protected BaseOracleConnectionHelper(ConnectionHelperContext ctx) {
        super(ctx);
    }

    /** Returns the JDBC driver type used in the URL.  Derived classes may override. */
    protected String getDriverType() {
        return "thin"; //$NON-NLS-1$
    }

    /**
     * Returns the JDBC URL derived from the connection definition.
     * The base (thin) implementation returns the best-practice value:
     * <pre>    jdbc:oracle:{drivertype}:@//{connspec}</pre>
     * As this is the basis for all ora connection factories there is a property override. 
     *
     * @return URL for JDBC connections
     */
    @Override
    public String getURL() {
        String url = getDbtoolsProperty( "url" ); //$NON-NLS-1$
        // A non-null "url" dbtools property replaces the generated URL entirely, so the driver
        // type and connection spec are then ignored. With driver type "thin" and spec
        // "host:1521/svc" the default is "jdbc:oracle:thin:@//host:1521/svc".
        return url != null ? url : MessageFormat.format( "jdbc:oracle:{0}:@//{1}", getDriverType(), getConnectionSpec() ); //$NON-NLS-1$
    }

    /**
     * Always reads the password from the stored wallet, never from supplied credentials; assumes
     * the definition always has a wallet object.
     */
    private TextSecret getPasswordFromWallet() {
        Wallet wallet = definition.getWallet();
        return wallet.getPassword();
    }

    private boolean hasStoredPassword() {
        TextSecret pwd = getPasswordFromWallet();
        return pwd.isPresent();
    }

    @Override
    public String getUsername() {
        return getUsername( definition );        
    }

    @Override
    public TextSecret getPassword() {
        return getPasswordFromWallet();
    }

    /**
     * Returns the connection name.
     *
     * @return configuration name for the connection
     */
    protected String getConnectionName() {
        return definition.getConnectionName();
    }

    /**
     * Returns the dbtools property for the connection definition.
     *
     * @param key configuration property name
     * @return property value if set, otherwise {@code null}
     */
    protected String getDbtoolsProperty(String key) {
        return getDbtoolsProperty( definition, key );
    }

    /**
     * Returns the advanced (ojdbc) configuration property of the connection definition.
     *
     * @param key configuration property name
     * @return configuration property value or {@code null}
     */
    protected String getAdvancedProperty(String key) {
        return definition.getOjdbcProperties()
                         .getProperty( key );
    }

    /** {@inheritDoc}. This implementation uses the standard JDBC driver interfaces. */
    @Override
    public Connection createConnection(ConnectCredentials credentials, Properties productProperties) throws SQLException {
        // Product properties are applied first, then credentials, then URL, then advanced
        // properties; configureDataSource skips keys already set, so earlier layers take
        // precedence over the advanced ojdbc properties.
        OracleDataSource dataSource = new oracle.jdbc.datasource.impl.OracleDataSource();
        dataSource.setConnectionProperties( productProperties );
        Properties userProperties = configureCredentials( credentials );
        for (String key : userProperties.stringPropertyNames()) {
            dataSource.setConnectionProperty( key, userProperties.getProperty( key ) );
        }
        dataSource.setURL( getURL() );
        configureDataSource( dataSource );
        Connection conn = dataSource.getConnection();
        // If opening the proxy session fails, the base connection is closed so it does not leak,
        // and the proxy failure is what the caller sees.
        if (requiresProxySession()) {
            Connection orig = conn;
            try {
                conn = createProxySession( orig );
            }
            catch (SQLException e) {
                try { 
                    orig.close();
                }
                catch (SQLException e1) {
                    // original exception is more important;
                }
                throw e;
            }
        }
        return conn;
    }

    /**
     * DataSource configuration of values based on properties plus optional inputs.
     *
     * @param credentials  supplied input
     * @return final properties for DataSource configuration
     */
    protected Properties configureCredentials(ConnectCredentials credentials) {
        // With null credentials, user, password and role come from the stored definition and
        // wallet; otherwise only the supplied credentials are used, even if some of their fields
        // are empty.
        Properties userProperties = new Properties();
        String username,role = null;
        TextSecret password;
        if (credentials == null) {
            username = getUsername();
            password = getPasswordFromWallet();
            role = getAdvancedProperty( "internal_logon" ); //$NON-NLS-1$
        }
        else {
            username = credentials.getUsername();
            password = credentials.getPassword();
            role     = credentials.getRole();
        }
        if (isSet( username )) {
            userProperties.setProperty( "user", username ); //$NON-NLS-1$
        }
        // The password is only put into the properties when present, so an absent secret leaves
        // the driver without a password property rather than with an empty one.
        if (password.isPresent()) {
            // String value is required by the driver
            userProperties.setProperty( "password", password.map( String::new ) ); //$NON-NLS-1$
        }
        // A role is passed as internal_logon only when set; an empty role string adds nothing.
        if (isSet( role )) {
            userProperties.setProperty( "internal_logon", role ); //$NON-NLS-1$
        }
        return userProperties;
    }

    /** {@inheritDoc}. This implementation uses the standard JDBC driver interfaces. */
    @Override
    public ConnectCredentials getCredentials() {
        String username = getUsername();
        TextSecret password = getPassword();
        String role = getAdvancedProperty( "internal_logon" ); //$NON-NLS-1$
        return ConnectCredentials.of( username, password, role );
    }

    /**
     * Method to invoke setConnectionProperty for advanced properties set in the connection configuration.
     *
     * @param datasource DataSource object to be configured
     */
    protected void configureDataSource( OracleDataSource datasource ) throws SQLException {
        ConfigurationProperties ojdbcProps = definition.getOjdbcProperties();
        // internal_logon is always skipped here because configureCredentials already decided it.
        // Any key already set on the data source is also skipped, except oracle.net.tns_admin,
        // which the advanced value always overwrites.
        for (String key : ojdbcProps.keySet()) {
            // some json properties do not permit overrides
            // tns_admin is an advanced property (so it can be combined with wallet) 
            if ("internal_logon".equals( key ) //$NON-NLS-1$
                    || datasource.getConnectionProperty( key ) != null
                    && !key.equals("oracle.net.tns_admin")) { //$NON-NLS-1$
                continue;
            }
            datasource.setConnectionProperty( key, ojdbcProps.getProperty( key ) );
        }
        // (re)define oracle.net.tns_admin if not already set *and* the path contains tnsnames.ora
        if (!ojdbcProps.containsKey( OracleConnection.CONNECTION_PROPERTY_TNS_ADMIN )) {
            Path connectionDir = definition.getConnectionDirectory();
            if (connectionDir != null && Files.isRegularFile( connectionDir.resolve("tnsnames.ora") )) { //$NON-NLS-1$
                String dirName = connectionDir.toString();
                datasource.setConnectionProperty( OracleConnection.CONNECTION_PROPERTY_TNS_ADMIN, dirName );
            }
        }
        // An explicit advanced wallet location was already copied in the loop above, so the
        // default applies only when none is configured.
        if (definition.hasCertificateWallet()) {
            String walletLocation = getAdvancedProperty( OracleConnection.CONNECTION_PROPERTY_WALLET_LOCATION );
            if (walletLocation == null) {
                // applies when (unencrypted) wallet is present but user didn't specify location, TNS_ADMIN as the location
                datasource.setConnectionProperty( OracleConnection.CONNECTION_PROPERTY_WALLET_LOCATION, DEFAULT_WALLET_LOCATION );
            }
        }
    }

    /**
     * Builds collection of properties for display by the connection manager.
     * Passwords will be masked!  (For the respective password fields.)
     *
     * @return properties for display
     */
    @Override
    public Collection<ConnectionHelper.DisplayEntry> getDisplayProperties() {
        List<ConnectionHelper.DisplayEntry> properties = new ArrayList<>();
        properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_NAME"), getConnectionName() ));
        properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_CONN_SPEC"), getConnectionSpec(), false ));   //$NON-NLS-1$
        properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_USER"), getUsername() ));
        // The password itself is never shown; only whether the wallet holds one.
        String pwdDisplay = hasStoredPassword()
                ? "******" : ConnectionsResources.getString("SHOW_PASSWORD_UNSAVED"); //$NON-NLS-1$
        properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_PASSWORD"), pwdDisplay ));
        String proxyUser = getDbtoolsProperty( "proxyUserName" ); //$NON-NLS-1$
        // A proxy user name wins over a distinguished name, matching the order used in
        // createProxySession.
        if (hasLength( proxyUser )) {
            properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_PROXY_USER"), proxyUser ));
            String proxyPwd = definition.getWallet()
                                         .getProxyPassword()
                                         .isPresent()
                    ? "******"
                    : ConnectionsResources.getString("SHOW_PROXY_PWD_NOT_PRESENT"); //$NON-NLS-1$
            properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_PROXY_PWD"), proxyPwd ));
        } 
        else {
            String proxyDN = getDbtoolsProperty( "proxyDistinguishedName" ); //$NON-NLS-1$
            if (hasLength( proxyDN )) {
                properties.add( createDisplayEntry( ConnectionsResources.getString("SHOW_PROXY_DN"), proxyDN ));
            }
        }
        ConfigurationProperties ojdbcProperties = definition.getOjdbcProperties();
        // Advanced properties are listed as stored, without masking.
        ojdbcProperties.keySet()
                        .forEach( k -> properties.add( createDisplayEntry( k, ojdbcProperties.getProperty( k ) ) ) );
        return properties;
    }

    /**
     * A proxy session is needed when either a proxy user name or a proxy distinguished name has
     * length.
     */
    protected boolean requiresProxySession() {
        return hasLength( getDbtoolsProperty( "proxyUserName" ) ) //$NON-NLS-1$
                || hasLength( getDbtoolsProperty( "proxyDistinguishedName" ) ); //$NON-NLS-1$
    }

    /**
     * Creates proxy session given original session.
     * Assumes {@code requiresProxySession} method has been called and returned {@code true}.
     *
     * @param conn original connection
     * @return proxy enabled connection
     * @throws SQLException if proxy session cannot be created
     */
    protected Connection createProxySession(Connection conn) throws SQLException {
        int proxyType = -1;
        Properties proxyProps = new Properties();
        String proxyUser = getDbtoolsProperty( "proxyUserName" ); //$NON-NLS-1$
        String proxyDU   = getDbtoolsProperty( "proxyDistinguishedName" ); //$NON-NLS-1$
        // User name proxying takes precedence; the distinguished name is used only when no proxy
        // user name is set.
        if (hasLength(proxyUser)) {
            proxyType = OracleConnection.PROXYTYPE_USER_NAME;
            proxyProps.setProperty( OracleConnection.PROXY_USER_NAME, proxyUser );
            TextSecret proxyPwd = definition.getWallet().getProxyPassword();
            if (proxyPwd.isPresent()) {
                proxyProps.setProperty(  OracleConnection.PROXY_USER_PASSWORD, proxyPwd.map(String::new) );
            }
        }
        else if (hasLength( proxyDU )) {
            proxyType = OracleConnection.PROXYTYPE_DISTINGUISHED_NAME;
            proxyProps.setProperty( OracleConnection.PROXY_DISTINGUISHED_NAME, proxyDU );
        }
        // The proxy session is opened on the same connection object, so the returned connection is
        // the one passed in. The cast assumes the driver supplied an OracleConnection.
        if (proxyType >= 0) {
            ((OracleConnection)conn).openProxySession( proxyType, proxyProps );
        }
        else {
            // this shouldn't happen as API users should have called requiresProxySession first
            throw new SQLException( ConnectionsResources.getString( "ERROR_INVALID_PROXY_SESSION_CONFIGURATION" ) ); //$NON-NLS-1$
        }
        return conn;
    }

}
