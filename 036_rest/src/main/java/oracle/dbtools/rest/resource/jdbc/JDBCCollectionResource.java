/*
 * Contract for writing a ResultSet as a collection response, with a paginated variant and a
 * builder that sets rendering options.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.CollectionResource;

/**
 * JDBCCollectionResource<br>
 * The interface for a JDBC collection resource.
 */
public interface JDBCCollectionResource extends CollectionResource<ResultSet> {

    @Override
    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet result)
            throws IOException;

    /**
     * Like the three-argument form, but takes a PaginationState, which startPagination can create
     * from the request.
     */
    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet result, PaginationState state)
            throws IOException;
    
    public PaginationState startPagination(HttpServletRequest request);

    /**
     * Returns a Builder whose setters each return the builder, so options can be chained before
     * build returns a JDBCCollectionResource.
     */
    public Builder modify();
    
    public interface Builder extends CollectionResource.Builder {
        
        public JDBCCollectionResource build();
            
        public Builder createHyperLinks(boolean createHyperLinks);

        public Builder describedBy(String describedBy);

        public Builder editable(boolean editable);

        public Builder hasMetadata(boolean hasMetadata);

        public Builder ignoreFields(String... ignoreFields);
        
        public Builder includeKeyFields(boolean includeKeyFields);

        public Builder includeResultSetMetadata(boolean includeResultSetMetadata);

        public Builder itemFilter(ItemFilter filter);

        /**
         * keyFields comes in Iterable and varargs forms, for callers holding either a collection
         * or a literal list of names.
         */
        public Builder keyFields(Iterable<String> keyFields);

        public Builder keyFields(String... keyFields);

        public Builder pageSize(long pageSize);

        public Builder parent(String parent);
        
        public Builder includeLinks(boolean includeLinks);                

        public Builder mapItemToRootObject(boolean mapItemToRootObject);

        public Builder numberAsString(boolean numberAsString);
    }

}
