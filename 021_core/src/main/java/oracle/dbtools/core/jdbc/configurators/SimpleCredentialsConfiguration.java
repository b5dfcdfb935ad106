/*
 * Copies credentials out of a Properties object once, when builder(properties) is called, and
 * later applies them to any DataSourceBuilder passed to configure. Only the three keys are read,
 * so later changes to the Properties object do not reach an instance already built, and one
 * instance can configure several builders with the same values.
 */
package oracle.dbtools.core.jdbc.configurators;

import java.util.Properties;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

/**
 * Configures a data source with the user, password and role given in connection properties under
 * the JDBC keys {@code user}, {@code password} and {@code internal_logon}.
 */
public final class SimpleCredentialsConfiguration implements DataSourceConfigurator {

    static final String USER = "user";
    static final String PASSWORD = "password";
    static final String ROLE = "internal_logon";

    private final String user;
    private final String password;
    private final String role;

    private SimpleCredentialsConfiguration(Builder builder) {
        this.user = builder.user;
        this.password = builder.password;
        this.role = builder.role;
    }

    public static Builder builder(Properties properties) {
        return new Builder(properties);
    }

    /**
     * Sets what is given; an absent or empty setting leaves the builder's value as it was.
     */
    @Override
    public void configure(DataSourceBuilder<?> dataSourceBuilder) {
        if (user != null && !user.isEmpty()) {
            dataSourceBuilder.user(user);
        }
        if (password != null && !password.isEmpty()) {
            dataSourceBuilder.password(password);
        }
        if (role != null && !role.isEmpty()) {
            // The role goes in as a driver property merged into the builder's set, so it replaces
            // only an internal_logon value set earlier.
            Properties properties = new Properties();
            properties.setProperty(ROLE, role);
            dataSourceBuilder.connectionProperties(properties);
        }
    }

    public static final class Builder {
        private final String user;
        private final String password;
        private final String role;

        /**
         * A null Properties fails here with NullPointerException.
         */
        private Builder(Properties properties) {
            // getProperty also looks in the Properties defaults, and it returns null for a key
            // that is missing or whose value is not a String.
            this.user = properties.getProperty(USER);
            this.password = properties.getProperty(PASSWORD);
            this.role = properties.getProperty(ROLE);
        }

        public SimpleCredentialsConfiguration build() {
            return new SimpleCredentialsConfiguration(this);
        }
    }
}
