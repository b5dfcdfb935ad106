/*
 * Builds an in-memory catalogue of REST services and privilege mappings from a pool configuration.
 * It reads AutoApi specs, which expose database tables, views, functions, procedures and packages,
 * and OpenAPI documents whose operations carry x-dbtools extensions. All loading happens in the
 * constructor: AutoApi specs first, then ApiSpecs, sharing a set of claimed base paths and one id
 * counter. Security schemes and requirements become Privilege records, and privileged paths get
 * PrivilegeMapping entries, with a fixed SODA mapping appended last. The public getters then
 * filter the collected lists by path.
 */
package oracle.dbtools.url.mapping.metadata;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.OAuthFlows;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import oracle.dbtools.ocs.configuration.ApiSpec;
import oracle.dbtools.ocs.configuration.AutoApiSpec;
import oracle.dbtools.ocs.configuration.ConfigEnums;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.logging.Log;

public class ConfigMetadataLoader implements MetadataLoader {

  /**
   * Extension keys read at three levels: document properties, per-operation handler details, and
   * per-path-item entity tag settings.
   */
  private static final String X_DBTOOLS_PROPERTIES = "x-dbtools-properties";
  private static final String X_DBTOOLS_OPERATION = "x-dbtools-operation";
  private static final String X_DBTOOLS_ETAGS = "x-dbtools-etag";

  /**
   * Page size given to object/collection services and to ApiSpecs whose x-dbtools-properties
   * extension is absent.
   */
  private static final int DEFAULT_ITEM_PER_PAGE = 25;

  /**
   * Auto-table templates: "." is the collection root, ":id" a single row, and "batchload" the bulk
   * insert endpoint.
   */
  private static final String PATTERN_DOT = ".";
  private static final String PATTERN_ID = ":id";
  private static final String PATTERN_BATCHLOAD = "batchload";

  /**
   * Source types stored on auto services; OBJECT_EXECUTE also forces the handler id to 0 in the
   * auto addService.
   */
  private static final String OBJECT_BATCH_LOAD = "object/action;type=batch";
  private static final String OBJECT_COLLECTION = "object/collection";
  private static final String OBJECT_FILTER_DELETE = "object/action;type=delete_filter";
  private static final String OBJECT_ITEM = "object/item";
  private static final String OBJECT_ITEM_CREATE = "object/action;type=create";
  private static final String OBJECT_ITEM_DELETE = "object/action;type=delete";
  private static final String OBJECT_ITEM_UPDATE = "object/action;type=update";
  private static final String OBJECT_PATCH_FILTER = "object/action;type=patch_filter";
  private static final String OBJECT_PATCH = "object/action;type=patch";
  private static final String OBJECT_EXECUTE = "object/execute";

  /**
   * Lists the subprograms of one package in the connected user's schema, one row per overload,
   * with overload null for non-overloaded ones.
   */
  private static final String GET_PROC_NAME =
      "SELECT procedure_name, overload FROM user_procedures WHERE object_type = 'PACKAGE' AND object_name = ? AND procedure_name IS NOT NULL";

  /**
   * Prefix of privilege names generated when no scope name is available.
   */
  private static final String PREFIX_UNIQUE_PRIVILEGE_NAME = "oracle.dbtools.privilege.";
  private static final String BEARER = "bearer";
  private static final String BASIC = "basic";

  /**
   * jwtType must be set before loading, because getSecuritySchemaComponent reads it to decide
   * which OpenAPI schemes are recognised.
   */
  public ConfigMetadataLoader(Log log, Connection conn, PoolConfig poolConfig) {
    this.log = log;
    this.conn = conn;

    jwtType = getJwtProfileType(poolConfig);

    // AutoApi specs are loaded first, so an ApiSpec with an already used base path is skipped
    try {
      loadAutoApiSpec(poolConfig.getAutoApiSpecs());
      loadApiSpec(poolConfig.getApiSpecs());
    } catch (Exception e) {
      log.warning("Could not load api specifications: %s".formatted(e.getMessage()));
    }

    // Added after all specs, so the SODA mapping is always the last entry of privilegeMappings.
    addSodaPrivilegeMapping();
  }

  /**
   * Parses the pool configuration from JSON; malformed JSON surfaces as IllegalArgumentException
   * from getPoolConfig.
   */
  ConfigMetadataLoader(Log log, Connection conn, String poolConfig) {
    this(log, conn, getPoolConfig(poolConfig));
  }

  /**
   * Returns the live internal list, not a copy.
   */
  public List<Service> getServices() {
    return services;
  }

  /**
   * Keeps services whose base path is a prefix of the argument, e.g. "/emp/7" matches a service
   * with base path "/emp/". An ApiSpec without servers has base path "", which matches every
   * argument.
   */
  public List<Service> getServices(String basePath) {
    return services.stream().filter(s -> basePath.startsWith(s.basePath())).collect(Collectors.toList());
  }

  public List<PrivilegeMapping> getPrivilegeForPath(String path) {
    List<PrivilegeMapping> mappings = new ArrayList<>();
    for (PrivilegeMapping pm : privilegeMappings) {
      for (String pattern : pm.patterns()) {
        String modifiedPattern = removeEndingStar(pattern);
        if (path.startsWith(modifiedPattern)) {
          // When multiple privileges are matched by patterns, choose the most specific pattern and
          // use its privilege. A pattern without the ending star maps only the path equal to it, so
          // only a pattern that covers the path can hide or replace another.
          if (mappings.stream().anyMatch(m -> m.method() == pm.method()
              && m.patterns().stream().filter(p -> covers(p, path)).map(ConfigMetadataLoader::removeEndingStar)
                  .anyMatch(p -> p.startsWith(modifiedPattern) && !p.equals(modifiedPattern)))) {
            continue;
          }
          // A pattern that only prefixes the path without covering it, such as "/hr/emp" for
          // "/hr/emp/5", is still added below but removes nothing.
          if (covers(pattern, path)) {
            mappings.removeIf(m -> m.method() == pm.method()
                && m.patterns().stream().map(ConfigMetadataLoader::removeEndingStar)
                    .anyMatch(p -> path.startsWith(p) && modifiedPattern.startsWith(p))
            );
          }
          mappings.add(pm);
        }
      }
    }
    return mappings;
  }

  /**
   * Returns the roles of the first mapping whose privilege has this name, or null when none
   * matches.
   */
  public List<String> getPrivilegeRoles(String name) {
    for (PrivilegeMapping privilegeMapping : privilegeMappings) {
      if (privilegeMapping.privilege().name().equals(name)) {
        return privilegeMapping.privilege().roles();
      }
    }
    return null;
  }

  public List<PrivilegeMapping> getPrivilegeMappings() {
    return privilegeMappings;
  }

  /**
   * Unlike getServices, the base path must equal the argument exactly, and only services with a
   * null objectType are kept; every privilege mapping is attached, not just those for this path.
   */
  public OrdsModule getModule(String path) {
    List<Service> module =
        services.stream()
            .filter(s -> path.equals(s.basePath()) && s.objectType() == null)
            .toList();
    return new OrdsModule(module, getPrivilegeMappings());
  }

  private static PoolConfig getPoolConfig(String poolConfig) {
    try {
      return MAPPER.readValue(poolConfig, PoolConfig.class);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException("Invalid pool configuration", e);
    }
  }

  /**
   * NONE unless audience, issuer and JWK URL are all configured; with all three, a configured role
   * claim name gives ROLE, otherwise SCOPE.
   */
  private JwtType getJwtProfileType(PoolConfig config) {
    if (config.getJwtProfileAudience() == null
        || config.getJwtProfileIssuer() == null
        || config.getJwtProfileJwkUrl() == null) {
      return JwtType.NONE;
    }
    return config.getJwtProfileRoleClaimName() == null ? JwtType.SCOPE : JwtType.ROLE;
  }

  /**
   * Skips a spec with no OpenAPI model, marked NOT_PUBLISHED, without paths, or whose base path is
   * already claimed. Each accepted spec takes one module id, each path one template id, and each
   * operation one handler id from the shared counter.
   */
  private void loadApiSpec(List<ApiSpec> apiSpecs) {
    if (apiSpecs == null) {
      return;
    }
    for (ApiSpec spec : apiSpecs) {
      OpenAPI api = spec.getOpenAPI();
      if (api == null) {
        continue;
      }
      ApiProperties props = getApiProperties(api);
      if (props.published == Published.NOT_PUBLISHED) {
        continue;
      }
      Paths paths = api.getPaths();
      if (paths == null) {
        continue;
      }
      // The first server URL with a trailing slash added, e.g. "/hr" becomes "/hr/"; "" when no
      // server is declared.
      String basePath = getServerUrl(api);
      if (uriPrefix.contains(basePath)) {
        log.warning("Cannot load ApiSpec %s: base path %s already exists".formatted(spec.getKey(), basePath));
        continue;
      }
      uriPrefix.add(basePath);
      int moduleId = getNextId();
      Map<String, SecuritySchemeComponent> secScheme = getSecuritySchemaComponent(api);
      List<Privilege> apiPrivileges = getApiPrivileges(secScheme, api.getSecurity());

      paths.forEach(
          (path, item) -> {
            // Taken before the null check, so a path item without operations still consumes an id.
            int templateId = getNextId();
            List<Operation> operations = item.readOperations();
            if (operations == null) {
              return;
            }
            ApiETag etag = getApiETag(item);
            // OpenAPI "{id}" placeholders become ":id" parameters, and the leading slash is
            // dropped.
            String pattern = pathToPattern(path);
            item.readOperationsMap()
                .forEach(
                    (method, operation) ->
                        addService(
                            spec.getDisplayName(),
                            basePath,
                            pattern,
                            moduleId,
                            templateId,
                            props,
                            etag,
                            method.name(),
                            operation,
                            secScheme,
                            apiPrivileges));
          });
    }
  }

  /**
   * Document-level security defaults to an empty list, so operations falling back to it never
   * receive null.
   */
  private List<Privilege> getApiPrivileges(Map<String, SecuritySchemeComponent> secScheme, List<SecurityRequirement> sec) {
    List<Privilege> apiPrivileges = getPrivileges(secScheme, sec);
    return apiPrivileges == null ? List.of() : apiPrivileges;
  }

  /**
   * Operations without extensions are logged and skipped, and those whose x-dbtools-operation
   * value is not a map are skipped silently. Operation security replaces document security; an
   * empty operation list yields no privilege, while null, also returned for an undefined scheme or
   * scope, falls back to the document level.
   */
  private void addService(
      String name,
      String basePath,
      String pattern,
      int moduleId,
      int templateId,
      ApiProperties props,
      ApiETag etag,
      String method,
      Operation operation,
      Map<String, SecuritySchemeComponent> secScheme,
      List<Privilege> apiPrivileges) {
    if (operation.getExtensions() == null) {
      log.warning("No operation extensions defined for %s".formatted(name));
      return;
    }
    List<Privilege> privileges = getPrivileges(secScheme, operation.getSecurity());
    if (privileges == null) {
      privileges = apiPrivileges;
    }
    Object opObj = operation.getExtensions().get(X_DBTOOLS_OPERATION);
    if (opObj instanceof Map<?, ?> opMap) {
      // Unknown keys are ignored by MAPPER; the lowercase sourceType value, e.g. "plsql", selects
      // the enum constant whose name ("plsql/block") is stored on the service.
      ApiOperation op = MAPPER.convertValue(opMap, ApiOperation.class);
      ModuleDetails md =
          new ModuleDetails(
              props.description,
              op.description,
              etag.httpEntityTagType,
              etag.eTagQuery,
              props.originsAllowed,
              op.mleEnvName,
              op.parameters);

      Service service =
          new Service(
              BigDecimal.valueOf(moduleId),
              BigDecimal.valueOf(templateId),
              BigDecimal.valueOf(getNextId()),
              name,
              basePath,
              pattern,
              Method.valueOf(method),
              op.source,
              op.sourceType.name,
              null,
              null,
              privileges,
              null,
              props.itemsPerPage,
              0,
              md);
      services.add(service);
      addPrivilegeMapping(privileges, basePath + removeParam(pattern), service.method());
    }
  }

  /**
   * The non-greedy group handles several parameters, e.g. "/a/{x}/{y}" becomes "a/:x/:y".
   */
  private String pathToPattern(String path) {
    String pattern = path.replaceAll("\\{(.*?)}", ":$1");
    return pattern.startsWith("/") ? pattern.substring(1) : pattern;
  }

  private String getServerUrl(OpenAPI api) {
    List<Server> servers = api.getServers();
    if (servers == null || servers.isEmpty()) {
      return "";
    }
    String url = servers.get(0).getUrl();
    return url.endsWith("/") ? url : url + "/";
  }

  /**
   * Without the extension, defaults apply: 25 items per page and published. A map lacking
   * "published" converts to null, which is not NOT_PUBLISHED, so the spec still loads.
   */
  private ApiProperties getApiProperties(OpenAPI api) {
    Map<String, Object> ext = api.getExtensions();
    if (ext == null) {
      return DEFAULT_API_PROPERTIES;
    }
    Object obj = ext.get(X_DBTOOLS_PROPERTIES);
    return obj instanceof Map<?, ?> map
        ? MAPPER.convertValue(map, ApiProperties.class)
        : DEFAULT_API_PROPERTIES;
  }

  /**
   * Without the x-dbtools-etag extension, a HASH entity tag with no query is used.
   */
  private ApiETag getApiETag(PathItem item) {
    Map<String, Object> ext = item.getExtensions();
    if (ext == null) {
      return DEFAULT_API_ETAG;
    }
    Object obj = ext.get(X_DBTOOLS_ETAGS);
    return obj instanceof Map<?, ?> map
        ? MAPPER.convertValue(map, ApiETag.class)
        : DEFAULT_API_ETAG;
  }

  /**
   * HTTP basic schemes are always recognised; OAuth2 and OpenID Connect only under SCOPE, and HTTP
   * bearer only under ROLE. Any other scheme is left out, so a requirement naming it makes
   * getPrivileges return null.
   */
  private Map<String, SecuritySchemeComponent> getSecuritySchemaComponent(OpenAPI api) {
    Map<String, SecuritySchemeComponent> secScheme = new HashMap<>();
    Components components = api.getComponents();
    if (components != null && components.getSecuritySchemes() != null) {
      components
          .getSecuritySchemes()
          .forEach(
              (name, scheme) -> {
                if (scheme.getType() == SecurityScheme.Type.HTTP
                    && BASIC.equalsIgnoreCase(scheme.getScheme())) {
                  secScheme.put(name, new SecuritySchemeComponent(JwtType.NONE, null));
                } else if (jwtType == JwtType.SCOPE
                    && scheme.getType() == SecurityScheme.Type.OAUTH2) {
                  secScheme.put(name, new SecuritySchemeComponent(JwtType.SCOPE, getOAuthScopes(scheme.getFlows())));
                } else if (jwtType == JwtType.SCOPE
                    && scheme.getType() == SecurityScheme.Type.OPENIDCONNECT) {
                  secScheme.put(name, new SecuritySchemeComponent(JwtType.SCOPE, null));
                } else if (jwtType == JwtType.ROLE
                    && scheme.getType() == SecurityScheme.Type.HTTP
                    && BEARER.equalsIgnoreCase(scheme.getScheme())) {
                  secScheme.put(name, new SecuritySchemeComponent(JwtType.ROLE, null));
                }
              });
    }
    return secScheme;
  }

  /**
   * Merges the scopes of all four flows; for a repeated scope name the later flow's description
   * wins, authorization code being applied last.
   */
  private static Map<String, String> getOAuthScopes(OAuthFlows flows) {
    Map<String, String> scopes = new HashMap<>();
    if (flows != null) {
      addScope(scopes, flows.getImplicit());
      addScope(scopes, flows.getPassword());
      addScope(scopes, flows.getClientCredentials());
      addScope(scopes, flows.getAuthorizationCode());
    }
    return scopes;
  }

  private static void addScope(Map<String, String> scopes, OAuthFlow flow) {
    if (flow != null && flow.getScopes() != null) {
      scopes.putAll(flow.getScopes());
    }
  }

  /**
   * Folds every requirement into a single privilege: null for absent or invalid requirements, an
   * empty list when nothing is recognised. Example: {basicAuth: [], oauth: ["hr.read"]} gives a
   * privilege named "hr.read" with role "SQL Developer". When several requirements set a scope or
   * roles, the last one wins.
   */
  private List<Privilege> getPrivileges(
      Map<String, SecuritySchemeComponent> secScheme, List<SecurityRequirement> reqs) {
    if (reqs == null) {
      return null;
    }
    boolean basic = false;
    String scope = null;
    String description = null;
    List<String> roles = null;
    for (SecurityRequirement req : reqs) {
      for (Map.Entry<String, List<String>> entry : req.entrySet()) {
        String name = entry.getKey();
        List<String> list = entry.getValue();
        SecuritySchemeComponent scheme = secScheme.get(name);
        if (scheme == null) {
          log.warning("Security requirement %s is not defined in Security Schemes.".formatted(name));
          return null;
        }
        if (scheme.type() == JwtType.NONE) {
          basic = true;
        } else if (scheme.type() == JwtType.SCOPE) {
          // A scope-based requirement must name exactly one scope, since that scope becomes the
          // privilege name.
          if (list.size() != 1) {
            log.warning("Security requirement %s must have exactly one scope name.".formatted(name));
            return null;
          }
          String scopeName = list.get(0);
          // OpenID Connect components carry no scope table, so any scope name is accepted without
          // a description.
          if (scheme.scopes == null) {
            scope = scopeName;
          } else if (scheme.scopes.containsKey(scopeName)) {
            scope = scopeName;
            description = scheme.scopes.get(scopeName);
          } else {
            log.warning(
                "Scope %s in security requirement %s is not defined in Security Schemes"
                    .formatted(scopeName, name));
            return null;
          }
        } else if (scheme.type() == JwtType.ROLE) {
          roles = list;
        }
      }
    }
    if (!basic && scope == null && roles == null) {
      return List.of();
    }
    else {
      return List.of(getPrivilege(basic, false, scope, description, roles));
    }
  }

  /**
   * Adds one POST service per package subprogram; the pattern is the procedure name, or
   * "name/overload" when overloaded, and template ids count up from 1 per row. On an SQL error,
   * services added before it remain.
   */
  private void addAutoRestPackage(
      AutoApiSpec spec, String basePath, List<Privilege> privileges, int id) {
    int templateId = 1;
    try (PreparedStatement ps = conn.prepareStatement(GET_PROC_NAME)) {
      ps.setString(1, spec.getDatabaseObjectName());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          String procName = rs.getString("procedure_name");
          String overload = rs.getString("overload");
          String pattern = overload == null ? procName : String.format("%s/%s", procName, overload);
          String source = "%s.%s".formatted(spec.getDatabaseObjectName(), procName);
          addService(
              id,
              spec,
              basePath,
              pattern,
              Method.POST,
              OBJECT_EXECUTE,
              templateId++,
              source,
              privileges);
        }
      }
    } catch (SQLException e) {
      log.warning(
          "Cannot get procedure name from package %s: %s"
              .formatted(spec.getDatabaseObjectName(), e.getMessage()));
    }
  }

  /**
   * A null operations list enables both reading and writing. Template ids group the patterns: 0
   * for ".", 1 for "batchload", 2 for ":id". PATCH routes exist only for duality views; e.g. READ
   * alone yields just GET "." and GET ":id".
   */
  private void addAutoRestTable(
      AutoApiSpec spec, String basePath, List<Privilege> privileges, int id) {
    boolean read =
        (spec.getOperations() == null || spec.getOperations().contains(ConfigEnums.Operation.READ));
    boolean write =
        (spec.getOperations() == null ||
            spec.getOperations().contains(ConfigEnums.Operation.WRITE));
    if (read) {
      addService(id, spec, basePath, PATTERN_DOT, Method.GET, OBJECT_COLLECTION, 0, privileges);
    }
    if (write) {
      addService(id, spec, basePath, PATTERN_DOT, Method.POST, OBJECT_ITEM_CREATE, 0, privileges);
      addService(id, spec, basePath, PATTERN_DOT, Method.DELETE, OBJECT_FILTER_DELETE, 0, privileges);
      if (spec.getDatabaseObjectType() == ConfigEnums.DatabaseObjectType.DUALITYVIEW) {
        addService(id, spec, basePath, PATTERN_DOT, Method.PATCH, OBJECT_PATCH_FILTER, 0, privileges);
      }
      addService(id, spec, basePath, PATTERN_BATCHLOAD, Method.POST, OBJECT_BATCH_LOAD, 1, privileges);
    }
    if (read) {
      addService(id, spec, basePath, PATTERN_ID, Method.GET, OBJECT_ITEM, 2, privileges);
    }
    if (write) {
      addService(id, spec, basePath, PATTERN_ID, Method.DELETE, OBJECT_ITEM_DELETE, 2, privileges);
      addService(id, spec, basePath, PATTERN_ID, Method.PUT, OBJECT_ITEM_UPDATE, 2, privileges);
      if (spec.getDatabaseObjectType() == ConfigEnums.DatabaseObjectType.DUALITYVIEW) {
        addService(id, spec, basePath, PATTERN_ID, Method.PATCH, OBJECT_PATCH, 2, privileges);
      }
    }
  }

  /**
   * Functions and procedures get a single POST at the collection root.
   */
  private void addAutoRestExec(
      AutoApiSpec spec, String basePath, List<Privilege> privileges, int id) {
    addService(id, spec, basePath, PATTERN_DOT, Method.POST, OBJECT_EXECUTE, 0, privileges);
  }

  /**
   * Uses the database object name as the source.
   */
  private void addService(
      int id,
      AutoApiSpec spec,
      String basePath,
      String pattern,
      Method method,
      String sourceType,
      int templateId,
      List<Privilege> privileges) {
    addService(
        id,
        spec,
        basePath,
        pattern,
        method,
        sourceType,
        templateId,
        spec.getDatabaseObjectName(),
        privileges);
  }

  /**
   * Execute services get handler id 0 and others reuse the module id; only collection services get
   * a page size, 25. The source string also serves as the service name.
   */
  private void addService(
      int id,
      AutoApiSpec spec,
      String basePath,
      String pattern,
      Method method,
      String sourceType,
      int templateId,
      String source,
      List<Privilege> privileges) {
    int handlerId = OBJECT_EXECUTE.equals(sourceType) ? 0 : id;
    Service service =
        new Service(
            BigDecimal.valueOf(id),
            BigDecimal.valueOf(templateId),
            BigDecimal.valueOf(handlerId),
            source,
            basePath,
            pattern,
            method,
            source,
            sourceType,
            spec.getDatabaseObjectType(),
            spec.getAlias(),
            privileges,
            null,
            sourceType.equals(OBJECT_COLLECTION) ? DEFAULT_ITEM_PER_PAGE : 0,
            0,
            null);
    services.add(service);
  }

  private void loadAutoApiSpec(List<AutoApiSpec> autoApiSpec) {
    if (autoApiSpec == null) {
      return;
    }
    for (AutoApiSpec spec : autoApiSpec) {
      if (spec.getAlias() == null) {
        spec.setAlias(spec.getDatabaseObjectName().toLowerCase());
      }
      String basePath = "/%s/".formatted(spec.getAlias());
      if (uriPrefix.contains(basePath)) {
        log.warning("Cannot load AutoApiSpec %s: base path %s already exists".formatted(spec.getKey(), basePath));
        continue;
      }
      uriPrefix.add(basePath);
      List<Privilege> privileges = getPrivileges(spec);
      addPrivilegeMapping(privileges, basePath + "*", null);
      ConfigEnums.DatabaseObjectType type = spec.getDatabaseObjectType();
      switch (type) {
        case TABLE,
        VIEW,
        MVIEW,
        DUALITYVIEW ->
                addAutoRestTable(spec, basePath, privileges, getNextId());
        case FUNCTION, PROCEDURE ->
                addAutoRestExec(spec, basePath, privileges, getNextId());
        case PACKAGE ->
                addAutoRestPackage(spec, basePath, privileges, getNextId());
        default -> {}
      }
    }
  }

  /**
   * Yields no privilege unless BASIC or BEARER is listed; an empty scope string counts as no
   * scope.
   */
  private List<Privilege> getPrivileges(AutoApiSpec spec) {
    if (spec == null || spec.getSecuritySchemes() == null || spec.getSecuritySchemes().isEmpty())
      return Collections.emptyList();
    boolean hasBasicAuth = spec.getSecuritySchemes().contains(ConfigEnums.AuthType.BASIC);
    boolean hasBearerAuth = spec.getSecuritySchemes().contains(ConfigEnums.AuthType.BEARER);
    if (!hasBasicAuth && !hasBearerAuth) {
      return Collections.emptyList();
    }
    String scope =
        spec.getScope() == null || spec.getScope().isEmpty() ? null : spec.getScope();
    return List.of(getPrivilege(hasBasicAuth, hasBearerAuth, scope, null, spec.getRoles()));
  }

  /**
   * Precedence is scope, then role list, then bearer, then basic. A scope names the privilege and
   * keeps only the basic role, if any. An empty role list or bearer alone gives a generated name
   * with no roles, even when basic is set; basic alone gives a generated name with "SQL
   * Developer".
   */
  private Privilege getPrivilege(boolean basic, boolean bearer, String scope, String description, List<String> roleList) {
    List<String> roles = new ArrayList<>();
    if (basic) {
      roles.add("SQL Developer");
    }
    if (scope != null) {
      return new Privilege(scope, null, description, roles);
    } else if (roleList != null) {
      if (roleList.isEmpty()) {
        return new Privilege(generateUniquePrivilegeName(), null, description, List.of());
      }
      roles.addAll(roleList);
      return new Privilege(generateUniquePrivilegeName(), null, description, roles);
    } else if (bearer) {
      return new Privilege(generateUniquePrivilegeName(), null, description, List.of());
    }
    return new Privilege(generateUniquePrivilegeName(), null, description, roles);
  }

  /**
   * Random UUID without hyphens, so generated names differ between calls and between loads.
   */
  private static String generateUniquePrivilegeName() {
    return PREFIX_UNIQUE_PRIVILEGE_NAME + UUID.randomUUID().toString().replace("-", "");
  }

  private void addPrivilegeMapping(List<Privilege> privileges, String pattern, Method method) {
    if (!privileges.isEmpty()) {
      privilegeMappings.add(
          new PrivilegeMapping(privileges.get(0), method, List.of("%s".formatted(pattern), "/metadata-catalog%s".formatted(pattern))));
    }
  }

  /**
   * Covers every method under "/soda/" with the "SODA Developer" role and has no metadata-catalog
   * variant.
   */
  private void addSodaPrivilegeMapping() {
    privilegeMappings.add(
        new PrivilegeMapping(
            new Privilege("oracle.soda.privilege.developer", null, null, List.of("SODA Developer")),
            null,
            List.of("/soda/*")));
  }

  private static String removeParam(String path) {
    if (path.startsWith(":")) {
      return "*";
    }
    int index = path.indexOf("/:");
    return index == -1 ? path : path.substring(0, index + 1) + "*";
  }

  private static boolean covers(String pattern, String path) {
    return pattern.endsWith("*") ? path.startsWith(removeEndingStar(pattern)) : path.equals(pattern);
  }

  private static String removeEndingStar(String pattern) {
    return pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
  }

  /**
   * Post-increment, so the first id handed out is 10001.
   */
  private int getNextId() {
    return nextId++;
  }

  /**
   * Shared by pool-configuration parsing and extension-map conversion; unknown properties are
   * ignored rather than failing.
   */
  static final ObjectMapper MAPPER =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private static final ApiETag DEFAULT_API_ETAG = new ApiETag(ETagType.HASH, null, null);
  private static final ApiProperties DEFAULT_API_PROPERTIES =
      new ApiProperties(null, DEFAULT_ITEM_PER_PAGE, Published.PUBLISHED, null);

  private final Log log;
  private final Connection conn;
  private final List<Service> services = new ArrayList<>();
  /**
   * Base paths already claimed; AutoApi specs claim theirs first, so an ApiSpec cannot take one of
   * them.
   */
  private final Set<String> uriPrefix = new HashSet<>();
  private final List<PrivilegeMapping> privilegeMappings = new ArrayList<>();
  private final JwtType jwtType;
  private int nextId = 10001;

  /**
   * Shape of the x-dbtools-operation extension object, converted by MAPPER.
   */
  record ApiOperation(
      ApiSourceType sourceType,
      String source,
      String mleEnvName,
      String mimesAllowed,
      String description,
      List<Parameter> parameters) {}

  /**
   * Constant names match the JSON values, and each constant's name field is the source type passed
   * to Service.
   */
  enum ApiSourceType {
    collection_feed("json/collection"),
    collection_item("json/item"),
    media("resource/lob"),
    plsql("plsql/block"),
    query("json/query"),
    csv_query("csv/query"),
    query_one_row("json/query;type=single"),
    feed("json/query;type=feed"),
    mle_javascript("mle/javascript");

    private final String name;

    ApiSourceType(String name) {
      this.name = name;
    }
  }

  /**
   * Shape of the x-dbtools-properties extension; an absent itemsPerPage converts to 0.
   */
  record ApiProperties(
      List<String> originsAllowed, int itemsPerPage, Published published, String description) {}

  enum Published {
    PUBLISHED,
    NOT_PUBLISHED
  }

  record ApiETag(ETagType httpEntityTagType, String eTagQuery, String description) {}

  /**
   * Used both for the configured JWT profile and to classify each security scheme, with NONE
   * marking HTTP basic.
   */
  enum JwtType {
    NONE,
    SCOPE,
    ROLE
  }

  /**
   * scopes is filled only for OAuth2 schemes and null for the other types.
   */
  record SecuritySchemeComponent(JwtType type, Map<String, String> scopes) {}
}
