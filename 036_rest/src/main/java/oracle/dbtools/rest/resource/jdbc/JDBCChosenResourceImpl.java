/*
 * A matched resource backed by a ServiceRow, the matched route pattern and an editable flag; apart
 * from pattern and editable, each accessor reads a field of that row. Identity covers only method,
 * module id and pattern, so two handlers that differ in id, name or source but share those three
 * are equal and hash alike. equals accepts any JDBCChosenResource and compares it through its
 * accessors.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

/**
 * JDBCChosenResourceImpl
 */
class JDBCChosenResourceImpl implements JDBCChosenResource {

    /**
     * Stores references only; nothing is checked here.
     */
    JDBCChosenResourceImpl(ServiceRow service, RoutePattern pattern, boolean editable) {
        this.service = service;
        this.pattern = pattern;
        this.editable = editable;
    }

    @Override
    public boolean editable() {
        return editable;
    }
    
    /**
     * The id reported is the row's handler id, not its module or template id.
     */
    @Override
    public Number id() {
        return service.handlerId;
    }    

    @Override
    public String name() {
        return service.name;
    }

    @Override
    public String alias() {
        return service.alias;
    }

    @Override
    public String method() {
        return service.method;
    }

    @Override
    public Number moduleId() {
        return service.moduleId;
    }

    @Override
    public Number templateId() {
        return service.templateId;
    }

    @Override
    public PaginationMetadata pagination() {
        return this.service.pagination;
    }

    @Override
    public RoutePattern pattern() {
        return this.pattern;
    }

    @Override
    public String sourceType() {
        return service.sourceType;
    }

    @Override
    public String sourceHead() {
        return service.sourceHead;
    }

    @Override
    public String objectType() {
        return service.objectType;
    }
    
    @Override
    public MetadataLoader.Service service() {
        return service.service;
    }

    /**
     * Combines method, module id and pattern with the multiplier 31, treating null as 0, so the
     * hash follows the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((method() == null) ? 0 : method().hashCode());
        result = prime * result + ((moduleId() == null) ? 0 : moduleId().hashCode());
        result = prime * result + ((pattern() == null) ? 0 : pattern().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof JDBCChosenResource)) {
            return false;
        }
        JDBCChosenResource other = (JDBCChosenResource) obj;
        // For each of the three fields, both must be null or both must be equal; one null and one
        // non-null is unequal.
        if (this.method() == null) {
            if (other.method() != null) {
                return false;
            }
        } else if (!this.method().equals(other.method())) {
            return false;
        }
        if (moduleId() == null) {
            if (other.moduleId() != null) {
                return false;
            }
        } else if (!moduleId().equals(other.moduleId())) {
            return false;
        }
        if (pattern() == null) {
            if (other.pattern() != null) {
                return false;
            }
        } else if (!pattern.equals(other.pattern())) {
            return false;
        }
        return true;
    }

    /**
     * Prints the method and the pattern separated by a space, for example GET followed by the
     * pattern's own text; a null method prints as null.
     */
    @Override
    public String toString() {
       StringBuilder builder = new StringBuilder();
       builder.append(method());
       builder.append(" ");
       builder.append(pattern());
       return builder.toString();
    }
    
    private final boolean editable;
    private final RoutePattern pattern;
    private final ServiceRow service;
}
