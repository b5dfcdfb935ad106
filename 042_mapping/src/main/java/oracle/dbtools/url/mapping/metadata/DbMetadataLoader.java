/*
 * Reads REST service definitions and privilege mappings from the ords_metadata dictionary views
 * over one JDBC connection and turns the rows into the MetadataLoader records. getServices picks
 * one of two service queries depending on whether a path is given. The privilege methods read
 * nested cursor columns to collect role names and patterns per privilege. Each method prepares its
 * own statement and closes statements, result sets and nested cursors before returning. SQL
 * failures are logged as warnings and rethrown after translation by
 * JDBCServletResponseExceptions.handle; other runtime failures are logged as severe and rethrown
 * unchanged.
 */
package oracle.dbtools.url.mapping.metadata;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.ocs.configuration.ConfigEnums;
import oracle.dbtools.plugin.api.logging.Log;

public class DbMetadataLoader implements MetadataLoader {

    private final Log log;
    /**
     * May be null; getServices and getPrivilegeMappings then return empty lists without touching
     * the database.
     */
    private final Connection conn;
    private final JDBCStatements jdbc;
    private final Statements stmts;

    public DbMetadataLoader(final Log log,
            final Connection conn,
            final Statements stmts,
            final JDBCStatements jdbc) {
        this.log = log;
        this.conn = conn;
        this.stmts = stmts;
        this.jdbc = jdbc;
    }

    @Override
    public List<Service> getServices() {
        // An empty path selects the query over every published service rather than the
        // path-filtered one.
        return getServices("");
    }

    @Override
    public List<Service> getServices(final String path) {
        final List<Service> services = new ArrayList<>();
        if (conn == null) {
            return services;
        }
        // A null or empty path runs PUBLISHED_SERVICE with no bind. Any other path runs SERVICE,
        // whose single placeholder receives the path, so only services whose normalised base path
        // is a prefix of it are returned.
        try (PreparedStatement ps = conn.prepareStatement(path == null || path.length() == 0 ? PUBLISHED_SERVICE : SERVICE)) {
            if (path != null && path.length() > 0) {
                ps.setString(1, path);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final String name = rs.getString("name");
                    final String basePath = rs.getString("base_path");
                    final String pattern = rs.getString("pattern");
                    final BigDecimal moduleId = rs.getBigDecimal("module_id");
                    final BigDecimal templateId = rs.getBigDecimal("template_id");
                    final BigDecimal handlerId = rs.getBigDecimal("handler_id");
                    final String method = rs.getString("method");
                    final String sourceType = rs.getString("source_type");
                    final String privilegeName = rs.getString("privilege_name");
                    final String preHook = rs.getString("pre_hook");
                    // getInt yields 0 for a SQL NULL, so a missing page size or priority becomes
                    // 0.
                    final int limit = rs.getInt("items_per_page");
                    final Object sourceHeadValue = rs.getObject("source_head");
                    final int priority = rs.getInt("priority");
                    final String objectType = rs.getString("type");
                    String source = "";
                    // The source column may come back as a CLOB or as another object. A CLOB is
                    // read from position 1, since JDBC positions start at 1, and an empty CLOB
                    // leaves source as the empty string. Any other non-null value is converted
                    // with toString.
                    if (sourceHeadValue instanceof Clob sourceHeadClob) {
                        // only the first 255 characters of the source are kept
                        try {
                            if (sourceHeadClob.length() != 0) {
                                source = sourceHeadClob.getSubString(1, 255);
                            }
                        } finally {
                            // In finally so the CLOB is handed to Closeables.close even when
                            // length or getSubString throws.
                            Closeables.close(sourceHeadClob);
                        }
                    } else if (sourceHeadValue != null) {
                        source = sourceHeadValue.toString();
                    }
                    // Only the privilege name is known here, so the single Privilege carries a
                    // null label, description and role list. A service without a privilege gets a
                    // null list rather than an empty one.
                    final List<Privilege> privilege = privilegeName == null ?
                            null : List.of(getPrivilege(privilegeName));
                    try {
                        // Enum.valueOf throws NullPointerException for a null name, so a null
                        // method is raised as IllegalArgumentException and lands in the same catch
                        // as an unknown method name.
                        if (method == null) {
                            throw new IllegalArgumentException("Service method is null");
                        }
                        // The query upper-cases the method, so a stored "get" maps to GET, while a
                        // value outside GET, POST, PUT, DELETE and PATCH makes valueOf throw.
                        // Alias and module details are left null.
                        Service service = new Service(moduleId, templateId, handlerId,
                                name,
                                basePath,
                                pattern,
                                Method.valueOf(method),
                                source,
                                sourceType,
                                objectType == null ? null :
                                        ConfigEnums.DatabaseObjectType.forValue(objectType),
                                null,
                                privilege,
                                preHook,
                                limit,
                                priority,
                                null);
                        services.add(service);
                    }catch (IllegalArgumentException e){
                        // A row that cannot be converted is logged and skipped, so one bad row
                        // does not stop the remaining services from loading.
                        log.warning("Cannot create service record: %s".formatted(e.getMessage()));
                    }

                }
            }
        } catch (SQLException e) {
            log.warning("Cannot get service definitions: %s".formatted(e.getMessage()));
            // The translated exception is thrown directly and is not caught by the following catch
            // clause.
            throw JDBCServletResponseExceptions.handle(e);
        } catch (Exception e) {
            // Only unchecked exceptions can reach this clause, and they are rethrown with their
            // own type after logging.
            log.severe("Cannot get service definitions: %s".formatted(e.getMessage()));
            throw e;
        }
        return services;
    }

    private Privilege getPrivilege(final String privilegeName) {
        return new Privilege(privilegeName, null, null, null);
    }

    @Override
    public List<PrivilegeMapping> getPrivilegeForPath(final String path) {
        List<PrivilegeMapping> privileges = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(PRIVILEGES_FOR_PATH)) {
            ps.setString(1, path);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final String name = rs.getString("name");
                    final String label = rs.getString("label");
                    final String description = rs.getString("description");
                    final PrivilegeMapping mapping = new PrivilegeMapping(new Privilege(name, label, description, new ArrayList<>()), null, new ArrayList<>());
                    mapping.patterns().add(rs.getString("pattern"));
                    // The roles column is a cursor expression that the driver returns as a
                    // ResultSet; it is closed for each row before the outer cursor advances.
                    try(ResultSet rolesCursor = (ResultSet) rs.getObject("roles")) {
                        while (rolesCursor.next()) {
                            mapping.privilege().roles().add(rolesCursor.getString("name"));
                        }
                    }
                    privileges.add(mapping);
                }
            }
        }  catch (SQLException e) {
            log.warning("Cannot get privileges for path %s: %s".formatted(path, e.getMessage()));
            throw JDBCServletResponseExceptions.handle(e);
        } catch (Exception e) {
            log.severe("Cannot get privilege for path: %s".formatted(e.getMessage()));
            throw e;
        }

        return privileges;
    }

    /**
     * Returns every privilege ordered by name, with all of its roles and all of its patterns
     * gathered from the two nested cursors into one mapping. This differs from
     * getPrivilegeForPath, which yields one mapping per pattern.
     */
    @Override
    public List<PrivilegeMapping> getPrivilegeMappings() {
        final List<PrivilegeMapping> mappings =  new ArrayList<>();
        if (conn == null) {
            return mappings;
        }
        try (
                PreparedStatement ps = conn.prepareStatement(PRIVILEGE_MAPPINGS_QUERY);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                final String name = rs.getString("name");
                final String label = rs.getString("label");
                final String description = rs.getString("description");
                final PrivilegeMapping mapping = new PrivilegeMapping(new Privilege(name, label, description, new ArrayList<>()), null, new ArrayList<>());
                try(ResultSet rolesCursor = (ResultSet) rs.getObject("roles")) {
                    while (rolesCursor.next()) {
                        mapping.privilege().roles().add(rolesCursor.getString("name"));
                    }
                }
                try(ResultSet patternsCursor = (ResultSet) rs.getObject("patterns")) {
                    while (patternsCursor.next()) {
                        final String pattern = patternsCursor.getString("pattern");
                        mapping.patterns().add(pattern);
                    }
                }

                mappings.add(mapping);
            }
        }  catch (SQLException e) {
            log.warning("Cannot get privilege mappings: %s".formatted(e.getMessage()));
            throw JDBCServletResponseExceptions.handle(e);
        } catch (Exception e) {
            log.severe("Cannot get privilege mappings: %s".formatted(e.getMessage()));
            throw e;
        }

        return mappings;
    }

    /**
     * Looks up the privilege by exact name and returns its role names, reading only the first
     * matching row. A privilege with no roles gives an empty list, while an unknown name falls
     * through to null, so callers can tell the two apart.
     */
    @Override
    public List<String> getPrivilegeRoles(String name) {
        try (PreparedStatement ps = conn.prepareStatement(PRIVILEGE_ROLES)) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    final List<String> roles = new ArrayList<>();
                    try(ResultSet privilegeRoles = (ResultSet) rs.getObject("roles")) {
                        // Skips reading when the driver returns no cursor object for the roles
                        // column; null role names are also skipped below.
                        if (privilegeRoles != null) {
                            while (privilegeRoles.next()) {
                                String roleName = privilegeRoles.getString("name");
                                if (roleName != null) roles.add(roleName);
                            }
                        }
                    }
                    return roles;
                }
            }
        }  catch (SQLException e) {
            log.warning("Cannot get privilege roles: %s".formatted(e.getMessage()));
            throw JDBCServletResponseExceptions.handle(e);
        } catch (Exception e) {
            log.severe("Cannot get privilege roles: %s".formatted(e.getMessage()));
            throw e;
        }
        return null;
    }

    @Override
    public OrdsModule getModule(final String path) {
        return null;
    }

    private final static String PRIVILEGES_FOR_PATH = """
        select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ p.name, p.label, p.description, pm.pattern,
          cursor(select r.name from ords_metadata.user_ords_privilege_roles pr, ords_metadata.user_ords_roles r
                 where pr.privilege_id = p.id and pr.role_id = r.id) roles
        from ords_metadata.user_ords_privileges p, ords_metadata.user_ords_privilege_mappings pm
        where instr(?,trim(trailing '*' from pm.pattern)) = 1 and pm.privilege_id = p.id
        order by pm.pattern desc
        """;

    private final static String PRIVILEGE_MAPPINGS_QUERY = """
        select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ p.name, p.label, p.description,
          cursor(select r.name from ords_metadata.user_ords_privilege_roles pr, ords_metadata.user_ords_roles r
                 where pr.privilege_id = p.id and pr.role_id = r.id) roles,
          cursor(select pm.pattern from ords_metadata.user_ords_privilege_mappings pm
                 where pm.privilege_id = p.id) patterns
        from ords_metadata.user_ords_privileges p order by p.name""";

    private final static String PRIVILEGE_ROLES = """
        select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ p.name,
          cursor(select r.name from ords_metadata.user_ords_roles r, ords_metadata.user_ords_privilege_roles pr
                 where pr.privilege_id = p.id and r.id = pr.role_id) roles
        from ords_metadata.user_ords_privileges p where p.name = ?""";

    /**
     * Selects every published service with its enabled-object type. The left join keeps services
     * with no matching enabled object, giving them a null type. Rows are ordered by module,
     * template and handler id.
     */
    private final static String PUBLISHED_SERVICE = """
        select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */
               s.module_id, s.template_id, s.base_path, s.pattern, s.priority, s.privilege_name, upper(s.method) method,
               s.handler_id, s.source_type, s.items_per_page, s.pre_hook, s.source source_head, o.type, s.name
        from ords_metadata.user_ords_services s LEFT JOIN ords_metadata.user_ords_enabled_objects o on s.module_id = o.id
        where s.status = 'PUBLISHED'
        order by s.module_id, s.template_id, s.handler_id""";

    /**
     * Normalises the base path to one leading and one trailing slash before the prefix test. Base
     * path "hr/" becomes "/hr/", which instr finds at position 1 of "/hr/emp/1", so the service is
     * kept. A path such as "/hrx/emp" does not start with "/hr/", so that service is dropped.
     */
    private final static String SERVICE = """
        select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */
               s.module_id, s.template_id, s.base_path, s.pattern, s.priority, s.privilege_name, upper(s.method) method,
               s.handler_id, s.source_type, s.items_per_page, s.pre_hook, s.source source_head, o.type, s.name
        from ords_metadata.user_ords_services s LEFT JOIN ords_metadata.user_ords_enabled_objects o on s.module_id = o.id
        where s.status = 'PUBLISHED' and
              instr(?,replace('/' || trim(both '/' from nvl(s.base_path,'')) || '/', '//','/'),1) = 1
        order by s.module_id, s.template_id, s.handler_id""";
}
