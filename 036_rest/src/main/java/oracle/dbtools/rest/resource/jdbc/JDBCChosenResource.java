package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

/**
 * JDBCChosenResource<br>
 * The interface for a chosen (matched) resource. Implementations
 * must provide a reasonable <code>toString()</code> and implement <code>equals()</code> and <code>hashCode()</code>.
 */
public interface JDBCChosenResource {
    
    public boolean editable();
   
    /**
     * Module and template ids, together with id(), identify where the matched handler sits.
     */
    public Number moduleId();
    
    public Number templateId();

    /**
     * In JDBCChosenResourceImpl this is the handler id, distinct from the module and template ids.
     */
    public Number id();
    
    public String name();
    
    public String alias();
    

    public String method();
    
    public PaginationMetadata pagination();
    
    public RoutePattern pattern();
    
    public String sourceType();
    
    public String sourceHead();

    public String objectType();

    public MetadataLoader.Service service();
}
