/*
 * Narrows the generic tenant mapping loader to identifier keys and TenantMapping values, adding
 * JDBCDataSourceLoader. The nested constants give priority values for the legacy, local, remote,
 * etcd and OCI loader kinds.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;

public interface TenantMappingLoader extends TenantMapping.Loader<TenantMappingIdentifier, TenantMapping>, JDBCDataSourceLoader {

    @Override Optional<TenantMapping> load( TenantMappingIdentifier id ) throws IOException;

    interface Priority {

        int LEGACY = 0;
        int LEGACY_REMOTE = 1;
        int LOCAL = 1000;
        int REMOTE = 1001;
        int ETCD = 1002;
        int OCI = 1003;

    }

}
