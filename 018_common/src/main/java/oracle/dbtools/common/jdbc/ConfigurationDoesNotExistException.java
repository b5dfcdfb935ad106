/*
 * Reports that no configuration exists for a data source, always with the
 * CONFIGURATION_DOES_NOT_EXIST error and no cause. The pool identifier alone drives both the
 * message and duplicate.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ConfigurationDoesNotExistException extends ConnectionPoolException {

    public ConfigurationDoesNotExistException(final DataSourceIdentifier id) {
        super(
                ServiceUnavailableError.CONFIGURATION_DOES_NOT_EXIST,
                id,
                msg(id));
    }
    
    @Override
    public SecureConfiguration conf() {
        // With no configuration to report, an empty ConfigurationMap is returned instead of null,
        // so callers of conf() can read it without a null check.
        return ConfigurationMap.empty();
    }

    @Override
    public ConnectionPoolException duplicate() {
        return new ConfigurationDoesNotExistException(super.id());
    }
    
    private static Translatable msg(final DataSourceIdentifier id) {
        // The message names the pool by the identifier's full toString form, whereas the template
        // exception names it through the pool type.
        final String poolName = id.toString();
        return new TranslatableMessage(
                DbCommonMessages.class,
                "DOES_NOT_EXIST",
                "",
                poolName
                );
    }
    
    private static final long serialVersionUID = 7650172237859191079L;
}
