/*
 * Reports that a data source's configuration is a template. It pairs the CONFIGURATION_IS_TEMPLATE
 * error with the configuration in question and the cause, and builds its message from the pool
 * identifier.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ConfigurationIsTemplateException extends ConnectionPoolException implements HasConfiguration {
    
    /**
     * The constructor is package-private, so only code in this package can raise this exception;
     * the message is computed from id before the superclass stores it.
     */
    ConfigurationIsTemplateException(
            final DataSourceIdentifier id,
            final Throwable cause,
            final SecureConfiguration conf) {
        super(ServiceUnavailableError.CONFIGURATION_IS_TEMPLATE, id, msg(id), cause);
        this.conf = conf;
    }

    @Override
    public SecureConfiguration conf() {
        return conf;
    }

    @Override
    public ConnectionPoolException duplicate() {
        // The copy reuses the same cause and configuration references and builds the message again
        // from the identifier.
        return new ConfigurationIsTemplateException(super.id(), super.getCause(), conf);
    }
    
    private final SecureConfiguration conf;
    
    private static Translatable msg(final DataSourceIdentifier id) {
        final String poolName = id.poolType().poolName(id.pool());
        return new TranslatableMessage(
                DbCommonMessages.class,
                "CONFIGURATION_IS_TEMPLATE",
                "",
                poolName
                );
    }
    
    private static final long serialVersionUID = -1910355970761308186L;
}
