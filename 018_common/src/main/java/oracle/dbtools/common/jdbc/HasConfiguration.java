package oracle.dbtools.common.jdbc;

import java.util.Optional;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

/**
 *
 * A class may choose to implement this interface
 * if it has a configuration.
 *
 * <p>
 * It may be used to declare the source of the class's database
 * connection(s).
 * </p>
 *
 */
public interface HasConfiguration {

    /**
     * Identifies the data source whose connections this object uses.
     */
    DataSourceIdentifier id();

    SecureConfiguration conf();

    /**
     *
     * @return an optional configurator for the datasource, empty by default
     */
    default Optional<DataSourceConfigurator> configurator() {
        return Optional.empty();
    }

}
