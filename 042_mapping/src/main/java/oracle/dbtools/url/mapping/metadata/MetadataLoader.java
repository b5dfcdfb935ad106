/*
 * Declares the contract for loading REST service and privilege metadata, together with the enums
 * and immutable records that implementations fill and callers read. The getServices overloads, the
 * privilege lookups and getModule are the operations every implementation supplies.
 */
package oracle.dbtools.url.mapping.metadata;

import java.math.BigDecimal;
import java.util.List;

import oracle.dbtools.ocs.configuration.ConfigEnums;

public  interface MetadataLoader {

    enum Method {
        GET, POST, PUT, DELETE, PATCH
    }

    public enum ETagType {
        HASH, QUERY, NONE
    }

    public enum ParamType {
        BOOLEAN, DOUBLE, INT, LONG, RESULTSET, STRING, TIMESTAMP
    }

    public enum ParamSourceType {
        HEADER, RESPONSE, URI
    }

    public enum AccessMethod {
        IN, INOUT, OUT
    }

    public record ModuleDetails(String description,
                                String handlerDescription,
                                ETagType etagType,
                                String etagQuery,
                                List<String> originsAllowed,
                                String mleEnv,
                                List<Parameter> parameters) {}

    public record Parameter(String name,
                            String bindVariable,
                            ParamSourceType sourceType,
                            ParamType parameterType,
                            AccessMethod accessMethod,
                            String description) {}

    /**
     * One record per handler, keyed by its module, template and handler ids. Privileges, alias,
     * objectType and moduleDetails may be null.
     */
    public record Service(BigDecimal moduleId, BigDecimal templateId, BigDecimal handlerId,
                          String name, String basePath, String pattern, Method method,
                          String source, String sourceType, ConfigEnums.DatabaseObjectType objectType,
                          String alias, List<Privilege> privileges, String preHook, int itemPerPage,
                          int priority, ModuleDetails moduleDetails) {}

    public record OrdsModule(List<Service> services, List<PrivilegeMapping> privilegeMappings) {}

    /**
     * The record itself is immutable, but when DbMetadataLoader builds it the patterns list is a
     * mutable list that gets filled after construction.
     */
    public record PrivilegeMapping(Privilege privilege, Method method, List<String> patterns) {}

    public record Privilege(String name, String label, String description, List<String> roles) {}


    List<Service> getServices();
    /**
     * A non-empty path narrows the result to services whose base path is a prefix of that path.
     */
    List<Service> getServices(final String path);
    List<PrivilegeMapping> getPrivilegeForPath(final String path);
    /**
     * Implementations may return null for an unknown privilege name and an empty list for a
     * privilege without roles.
     */
    List<String> getPrivilegeRoles(final String name);

    List<PrivilegeMapping> getPrivilegeMappings();

    OrdsModule getModule(String path);
}
