/*
 * Lets separate sources each add their part of the settings to one shared builder.
 */
package oracle.dbtools.core.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Contributes settings (URL, credentials, driver properties...) to a {@link DataSourceBuilder}.
 */
@FunctionalInterface
public interface DataSourceConfigurator {

    void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException;
}
