/*
 * Enumerates data sources and gives a configuration for each identifier. defaults() calls conf
 * with a null identifier, so implementations must accept null.
 */
package oracle.dbtools.common.pools;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceEnumerator;
import oracle.dbtools.common.config.db.DataSourceIdentifier;

public interface DataSourceConfigurations extends DataSourceEnumerator {
    public default SecureConfiguration defaults() {
        return conf(null);
    }

    SecureConfiguration conf(DataSourceIdentifier id);
}
