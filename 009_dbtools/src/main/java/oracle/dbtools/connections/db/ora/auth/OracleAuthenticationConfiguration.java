/*
 * Configures a DataSource with plain user credentials and, for OS-authenticated connections on
 * Windows, also reports the Windows user to the server. The Builder reads a Properties object
 * once. It captures the credential configuration and the domain-qualified user name. build freezes
 * both into an immutable instance, whose configure method is later run against a
 * DataSourceBuilder.
 */
package oracle.dbtools.connections.db.ora.auth;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.connections.ConnectionConstants;
import oracle.dbtools.connections.db.ora.OracleConnectionUtils;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.core.jdbc.configurators.SimpleCredentialsConfiguration;
import oracle.dbtools.raptor.utils.WindowsUtility;

public final class OracleAuthenticationConfiguration implements DataSourceConfigurator, ConnectionConstants {
    private final DataSourceConfigurator authenticationConfig;
    private final String osuser;
    
    public final static class Builder {
        private SimpleCredentialsConfiguration.Builder basicBuilder;
        private String osuser;
        
        private Builder() {
        }
        
        public Builder properties(Properties props) {
            basicBuilder = SimpleCredentialsConfiguration.builder(props);
            // Boolean.parseBoolean yields false for a missing property, so OS authentication stays
            // off unless the property is "true" in any letter case; on other platforms osuser
            // stays null.
            if (Boolean.parseBoolean(props.getProperty("OS_AUTHENTICATION")) && PlatformUtils.isWindows()) {
                osuser = WindowsUtility.getUserWithDomain();
            }
            return this;
        }
        
        /**
         * Requires properties to have been called first, since basicBuilder is only assigned
         * there.
         */
        public OracleAuthenticationConfiguration build() {
            return new OracleAuthenticationConfiguration(basicBuilder.build(), osuser);
        }
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static Builder builder(final Properties props) {
        return new Builder().properties(props);
    }
    
    private OracleAuthenticationConfiguration(SimpleCredentialsConfiguration baseAuth, String osuser) {
        authenticationConfig = baseAuth;
        this.osuser = osuser;
    }
    
    /**
     * Credentials are applied first, and the extra property is added only when an OS user was
     * captured and the URL's driver type is thin. For example, a thin URL with
     * OS_AUTHENTICATION=true sets v$session.osuser to the captured name, while other driver types
     * get no extra property.
     */
    @Override
    public void configure(DataSourceBuilder<?> dsBuilder) throws SQLException, IOException {
        authenticationConfig.configure(dsBuilder);
        if (osuser != null) {
            String url = dsBuilder.url();
            String driverType = OracleConnectionUtils.scrubOraDriverType(url);
            if ("thin".equalsIgnoreCase(driverType)) {
                Properties props = new Properties();
                props.setProperty("v$session.osuser", osuser);
                dsBuilder.connectionProperties(props);
            }
        }
    }
}
