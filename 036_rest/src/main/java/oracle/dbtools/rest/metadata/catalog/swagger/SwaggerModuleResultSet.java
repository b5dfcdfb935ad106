/*
 * Presents one ORDS module's services as a forward-only, read-only result set: each call to next()
 * moves to the next service, and the typed getters map lowercase column names onto that service's
 * fields. Columns not handled here read as null, 0, BigDecimal.ZERO or false, and every other
 * ResultSet method falls back to NullResultSet.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.rest.metadata.catalog.NullResultSet;
import oracle.dbtools.rest.metadata.catalog.ServiceResultSet;
import oracle.dbtools.rest.resource.modules.jdbc.ParamResultSet;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

@SuppressWarnings("javadoc")
class SwaggerModuleResultSet extends NullResultSet {
    
    /**
     * The cursor starts before the first row, so a getter called before the first next() calls
     * services.get(-1), which throws IndexOutOfBoundsException.
     */
    private int cursor = -1;
   
    private final MetadataLoader.OrdsModule module;
    private final List<MetadataLoader.Service> services;
    
    SwaggerModuleResultSet(MetadataLoader.OrdsModule module) {
        this.module = module;
        this.services = module.services();
    }

    @Override
    public String getString(String column) throws SQLException {
        // The switch compares column names exactly, so "NAME" matches nothing and returns null,
        // and a null column name throws NullPointerException.
        var service = services.get(cursor);

        return switch (column) {
            case "name" -> service.name();
            case "uri_prefix" -> service.basePath();
            // Every row reports PUBLISHED, because only published services are in the module's
            // list.
            case "status" -> "PUBLISHED";
            case "comments" -> service.moduleDetails().description();
            case "uri_template" -> service.pattern();
            case "etag_type" -> service.moduleDetails().etagType().name();
            case "etag_query" -> service.moduleDetails().etagQuery();
            case "source_type" -> service.sourceType();
            case "method" -> service.method().name();
            case "handler_comments" -> service.moduleDetails().handlerDescription();
            case "source" -> service.source();
            default -> null;
        };
    }
  
    @Override
    public boolean next() throws SQLException {
        // Pre-increment moves the cursor, then checks the bound. With two services, the calls
        // return true, true and then false, and an empty module returns false on the first call.
        return ++cursor < services.size();
    }
  
    @Override
    public int getInt(String column) throws SQLException {
        var service = services.get(cursor);
        return switch (column) {
            case "priority" -> service.priority();
            case "items_per_page" -> service.itemPerPage();
            default -> 0;
        };
    }
    
    @Override
    public java.math.BigDecimal getBigDecimal(String column) {
        var service = services.get(cursor);
        return switch (column) {
            case "module_id" -> service.moduleId();
            case "template_id" -> service.templateId();
            case "handler_id" -> service.handlerId();
            default -> java.math.BigDecimal.ZERO;
        };
    }
    
    @Override
    public boolean getBoolean(String column) throws SQLException {
        // This is the only name comparison here that ignores case. A service counts as directly
        // protected when its privilege list is non-null and non-empty.
        if ("module_directly_protected".equalsIgnoreCase(column)) {
            final List<MetadataLoader.Privilege> privileges = services.get(cursor).privileges();
            return privileges != null && !privileges.isEmpty();
        }
        return false;
    }
    
    @Override
    public Object getObject(String column) throws SQLException {
        if ("params".equals(column)) {
            return new ParamResultSet(services.get(cursor).moduleDetails().parameters());
        }
        if ("patterns".equals(column)) {
            // The patterns come from the module, not the current service, so every row returns the
            // same privilege mappings.
            return ServiceResultSet.patternResultSet(module.privilegeMappings());
        }
        return null;
    }

}
