/*
 * Bundles the log, JSON streams, resource identifiers, result-set helper, pagination and secure
 * configuration into one object, so they can be handed along together; each is a public final
 * field set once by the constructor.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

public class Dependencies {
    public final ResourceIdentifiers ids;
    public final JSONStreams json;
    public final Log log;
    public final ResultSets resultSets;
    public final Pagination pagination;
    public final SecureConfiguration conf;
    
    public Dependencies(Log log, JSONStreams json, ResourceIdentifiers ids, ResultSets resultSets, Pagination pagination, SecureConfiguration conf) {
        this.log = log;
        this.json = json;
        this.ids = ids;
        this.resultSets = resultSets;
        this.pagination = pagination;
        this.conf = conf;
    }   
}
