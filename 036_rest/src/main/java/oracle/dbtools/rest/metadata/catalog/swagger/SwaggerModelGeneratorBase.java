/*
 * Builds a Swagger 2.0 JSON document that describes the REST services behind a requested path.
 * handleMetadata turns the path into a module prefix and takes the module from one of three
 * places: a MetadataLoader, a catalog query over module, template and handler rows, or AutoREST
 * services whose column, key and signature details are read from the data dictionary. Each source
 * becomes a Module of Templates that hold Handlers and their Parameters. writeJSONSwagger then
 * rewrites the templates into OpenAPI path syntax and streams info, paths, responses, parameters
 * and definitions through a JSONWriter. The OAuth URLs and the secured-endpoint flag are set while
 * the module is built and read later, when definitions are written, so one instance carries state
 * through a whole generation.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.URITemplatePattern;
import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.metadata.ArgMetadata;
import oracle.dbtools.raptor.datatypes.metadata.MetadataUtil;
import oracle.dbtools.raptor.datatypes.metadata.ProgMetadata;
import oracle.dbtools.raptor.datatypes.metadata.SigMetadata;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.metadata.catalog.ServiceResultSet;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;
import oracle.dbtools.rest.metadata.catalog.swagger.model.SwaggerURIParameter;
import oracle.dbtools.rest.metadata.catalog.swagger.model.TransformedURIEntity;
import oracle.dbtools.rest.metadata.catalog.swagger.processors.DualityViewsSchemaProcessor;
import oracle.dbtools.rest.metadata.catalog.swagger.types.ORDSTypes;
import oracle.dbtools.rest.metadata.catalog.swagger.types.RawOracleType;
import oracle.dbtools.rest.metadata.catalog.swagger.utilities.JSONUtilities;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.ocs.configuration.ConfigEnums;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

/**
 * Subclasses supply the metadata loader, the response content type, the security definitions and
 * the request check, and may override the protected hooks to reshape parts of the output.
 */
public abstract class SwaggerModelGeneratorBase implements SwaggerModelGenerator {
    /**
     * Both OAuth URLs stay empty until setOAuthURLs derives them from the incoming request at the
     * start of generateOpenAPI or generateAutoRESTOpenAPI.
     */
    protected String authorizationURL="";
    protected String tokenURL="";
    /**
     * Becomes true whenever a module or template is found to be protected, and nothing in this
     * class sets it back to false. Once true, it makes writeDefinitions emit the definitions and
     * security sections even when there are no types or payloads to describe.
     */
    protected Boolean containsSecuredEndpoints = false;
    /**
     * Major version reported by the JDBC driver. At 23 or above it selects the duality-view form
     * of the AutoREST query, binds the extra :type value and reads the json_schema and dv_pks
     * columns.
     */
    protected Integer dbMajorVersion;

    private final Connection conn;
    private final JDBCStatements jdbc;
    private final JSONStreams json;
    private final Statements stmts;
    /**
     * Null when the lightweight constructor is used; handleServiceMetadata relies on it whenever
     * the loader has no module for the prefix.
     */
    private final Statement moduleMeta;
    /**
     * Chosen by database version in the constructor, so its binds differ: the plain form takes
     * only :table_name, and the 23+ form also takes :type.
     */
    private final Statement autoRestMeta;
    private final ResourceModulePatterns routes;
    private final BindExtractor bindExtractor;
    private final SQLParameters sqlParams;
    protected final ORDSTypes types;
    protected final SecurityChecker security;
    private final Log log;
    /**
     * Returns one row per handler, joined to its template and to its published module with the
     * given prefix. Rows are ordered by module id and then template id, so generateOpenAPI sees
     * the handlers of one template consecutively. The params cursor carries each handler's
     * declared parameters as a nested result set. module_directly_protected is '1' when a
     * privilege-module row names the module, and the patterns cursor lists every privilege mapping
     * pattern for the security checker.
     */
    private static final String MODULE_META = "select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ " +
            "m.id module_id, " +
            "m.name, " +
            "m.uri_prefix, " +
            "m.comments, " +
            "m.status," +
            "t.uri_template, " +
            "t.priority, " +
            "t.etag_type, " +
            "t.etag_query, " +
            "t.comments template_comments," +
            "h.id handler_id, " +
            "h.source_type, " +
            "h.method, " +
            "h.mimes_allowed, " +
            "h.comments handler_comments, " +
            "h.source, " +
            "cursor (select p.name, p.bind_variable_name, p.source_type, p.access_method, p.param_type, " +
            "p.comments parameter_comments from ORDS_METADATA.user_ords_parameters p where p.handler_id = h.id) params, " +
            "CASE WHEN (select pm.module_name from ords_metadata.user_ords_privilege_modules pm where pm.module_name = m.name) IS NULL THEN '0' ELSE '1' END module_directly_protected, " +
            "      cursor(select pattern from ORDS_METADATA.user_ords_privilege_mappings) patterns " +
            "from ORDS_METADATA.user_ords_handlers h, " +
            "ORDS_METADATA.user_ords_modules m, " +
            "ORDS_METADATA.user_ords_templates t " +
            "where  h.template_id = t.id " +
            "and m.id = t.module_id " +
            "and   m.status = 'PUBLISHED' " +
            "and m.uri_prefix = :uri_prefix " +
            "order by m.id, t.id";
    /**
     * Yields only the current user as PARSING_SCHEMA. It is used for executable objects, which
     * need the schema but no column list.
     */
    private static final String AUTOREST_META_SCHEMA =
            "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ sys_context('USERENV', 'CURRENT_USER') PARSING_SCHEMA from dual";
    /**
     * Lists the table's columns in column order. The lowercased name is the member alias, and
     * PK_ORDER is the column's position in the primary-key constraint; PK_ORDER is SQL NULL for
     * columns outside the key.
     */
    private static final String AUTOREST_META_PARAM =
            "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */\n" +
                    "    c.COLUMN_NAME             AS PARSING_MEMBER,\n" +
                    "    LOWER(c.COLUMN_NAME)      AS MEMBER_ALIAS,\n" +
                    "    c.DATA_TYPE               AS TYPE,\n" +
                    "    'ENABLED'                 AS VISIBLE,\n" +
                    "    c.COLUMN_ID               AS \"ORDER\",\n" +
                    "    pk.PK_ORDER\n" +
                    "FROM\n" +
                    "    SYS.USER_TAB_COLUMNS c\n" +
                    "LEFT JOIN (\n" +
                    "    SELECT\n" +
                    "        icc.TABLE_NAME,\n" +
                    "        icc.COLUMN_NAME,\n" +
                    "        icc.POSITION AS PK_ORDER\n" +
                    "    FROM\n" +
                    "        SYS.USER_CONSTRAINTS iuc\n" +
                    "    JOIN\n" +
                    "        SYS.USER_CONS_COLUMNS icc\n" +
                    "        ON iuc.CONSTRAINT_NAME = icc.CONSTRAINT_NAME\n" +
                    "        AND iuc.TABLE_NAME = icc.TABLE_NAME\n" +
                    "        AND iuc.OWNER = icc.OWNER\n" +
                    "    WHERE\n" +
                    "        iuc.CONSTRAINT_TYPE = 'P'\n" +
                    ") pk\n" +
                    "ON\n" +
                    "    pk.TABLE_NAME = c.TABLE_NAME\n" +
                    "    AND pk.COLUMN_NAME = c.COLUMN_NAME\n" +
                    "WHERE\n" +
                    "    c.TABLE_NAME = :table_name\n" +
                    "ORDER BY c.COLUMN_ID\n";
    /**
     * A format template: the constructor puts the column query in place of %s, so on 23+ the
     * column list arrives as the nested params cursor. JSON_SCHEMA is filled only when :type is
     * VIEW. DV_PKS lists the duality view's root-table key columns that have a non-zero key
     * position, in key order.
     */
    private static final String AUTOREST_META_PARAM23 =
            "    select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */\n" +
                    "      CASE\n" +
                    "        WHEN :type = 'VIEW' THEN SYS.DBMS_JSON_SCHEMA.DESCRIBE(:table_name, sys_context('USERENV', 'CURRENT_USER'))\n" +
                    "        WHEN :type <> 'VIEW' THEN null END AS JSON_SCHEMA,\n" +
                    "      CURSOR(select c.\"PRIMARY_KEY_POS\" POSITION, c.\"COLUMN_NAME\", c.\"DATA_TYPE\", c.\"JSON_KEY_NAME\"\n" +
                    "        from USER_JSON_DUALITY_VIEWS v, USER_JSON_DUALITY_VIEW_TAB_COLS c\n" +
                    "        where v.\"VIEW_NAME\" = :table_name and v.\"VIEW_NAME\" = c.\"VIEW_NAME\" and v.\"ROOT_TABLE_NAME\" = c.\"TABLE_NAME\" and c.\"PRIMARY_KEY_POS\" <> 0 order by c.\"PRIMARY_KEY_POS\") as DV_PKS,\n" +
                    "      CURSOR(%s) params\n" +
                    "    FROM DUAL\n";
    /**
     * Extension property added to payload properties whose parameter has a positive primary-key
     * order; see writePayloadDefinition.
     */
    public static final String X_ORDS_PRIMARY_KEY = "x-ords-primary-key";

    /**
     * Full constructor: it prepares both catalog statements and reads the database major version
     * once. A failure while reading the connection metadata surfaces as InternalServerException,
     * so no instance is created.
     */
    public SwaggerModelGeneratorBase(Connection conn,
                                     JDBCStatements jdbc,
                                     Statements stmts,
                                     JSONStreams json,
                                     ResourceModulePatterns routes,
                                     BindExtractor bindExtractor,
                                     SQLParameters sqlParams,
                                     ORDSTypes types,
                                     SecurityChecker security,
                                     Log log) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
        this.moduleMeta = stmts.query().append(MODULE_META).parameter("name", String.class).build();
        this.dbMajorVersion = 9;
        try {
            this.dbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();
        } catch (SQLException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
        // For example, version 23 wraps the column query in the duality-view query and later binds
        // table_name and type, while version 19 uses the column query alone and binds only
        // table_name.
        if (dbMajorVersion >= 23) {
            this.autoRestMeta = stmts.query().append(String.format(AUTOREST_META_PARAM23, AUTOREST_META_PARAM)).build();
        }else {
            this.autoRestMeta = stmts.query().append(AUTOREST_META_PARAM).build();
        }
        this.json = json;
        this.routes = routes;
        this.bindExtractor = bindExtractor;
        this.sqlParams = sqlParams;
        this.types = types;
        this.security = security;
        this.log = log;
    }

    /**
     * Lightweight constructor without a connection. The connection, statements, security checker
     * and log stay null, so only code paths that never reach them can run. The secured flag is
     * preset by the caller because no security check will set it.
     */
    public SwaggerModelGeneratorBase(ResourceModulePatterns routes, JSONStreams json, Boolean secured) {
        this.conn = null;
        this.jdbc = null;
        this.stmts = null;
        this.moduleMeta = null;
        this.autoRestMeta = null;
        this.json = json;
        this.routes = routes;
        this.bindExtractor = new BindExtractorImpl();
        this.sqlParams = null;
        this.types = new ORDSTypes();
        this.security = null;
        this.log = null;
        this.containsSecuredEndpoints = secured;
    }

    public abstract MetadataLoader getMetadataLoader();

    /**
     * Returns null when the loader has no services for the path. Otherwise it pairs the services
     * with the privilege the loader reports for the same path.
     */
    private MetadataLoader.OrdsModule getServices(String path) {
        MetadataLoader loader = getMetadataLoader();
        List<MetadataLoader.Service> services = loader.getServices(path);
        if (services != null && !services.isEmpty()) {
            return new MetadataLoader.OrdsModule(services, loader.getPrivilegeForPath(path));
        }
        return null;
    }

    private MetadataLoader.OrdsModule getModule(String path) {
        MetadataLoader loader = getMetadataLoader();
        return loader.getModule(path);
    }

    /**
     * Runs the whole lookup and generation and turns every SQLException into
     * InternalServerException. Error code 604 with ORA-01031 or ORA-00942 in the message first
     * gets a severe log entry explaining that CURSOR-expression queries can fail for some schemas.
     */
    @Override
    public void handleMetadata(final HttpServletRequest request,
                               final HttpServletResponse response,
                               final String path) throws IOException {
        try {
            handleServiceMetadata(request, response, path);
            return;
        } catch (SQLException e) {
            String message = e.getMessage();
            if (e.getErrorCode() == 604 && (message.contains("ORA-01031") || message.contains("ORA-00942")) ) {
                log.severe("Generate OpenAPI failed. ORDS executes queries which include a CURSOR expression. " +
                        "An issue has been found executing these queries for some schemas in Oracle 18c and Oracle 19c databases. " +
                        "Refer to RDBMS bug 29049673 for more information and the ORDS release notes for a workaround.");
                throw new InternalServerException(e, new Reason[0]);
            } else {
                throw new InternalServerException(e, new Reason[0]);
            }
        }
    }

    /**
     * Sources are tried in a fixed order: the loader's module for the prefix, then, only when the
     * loader has none, the catalog query, then the loader's AutoREST services for the full path. A
     * loader module with an empty service list skips the catalog query and goes straight to the
     * services. When nothing matches, NotFoundException is thrown.
     */
    private void handleServiceMetadata(final HttpServletRequest request, final HttpServletResponse response, final String path) throws IOException, SQLException {
        // For example, "/hr/openapi.json" becomes the prefix "/hr/", which is both the loader key
        // and the :uri_prefix bind.
        String modulePrefix = extractModulePrefix(path);
        final MetadataLoader.OrdsModule module = getModule(modulePrefix);
        if (module == null) {
            try (final BindableQuery query = jdbc.query(conn, moduleMeta)) {
                query.bind(Map.of("uri_prefix", modulePrefix));
                try (ResultSet rs = query.executeQuery()) {
                    // With no row, the method falls through to the AutoREST lookup instead of
                    // failing.
                    if (rs.next()) {
                        generateOpenAPI(request, response, rs);
                        return;
                    }
                }
            }
        } else if (!module.services().isEmpty()){
            // generateOpenAPI reads the current row before it first calls next, so the adapter
            // must be advanced onto its first row here.
            ResultSet rs = new SwaggerModuleResultSet(module);
            rs.next();
            generateOpenAPI(request, response, rs);
            return;
        }

        // The full path is used here rather than the prefix, because AutoREST services are looked
        // up by the object path itself.
        final MetadataLoader.OrdsModule metadata = getServices(path);
        if ( metadata != null ) {
            // Only the first service decides the object type and the source table; the other
            // services reach the generator through ServiceResultSet.
            final MetadataLoader.Service service = metadata.services().get(0);
            final ConfigEnums.DatabaseObjectType objectType = service.objectType();
            if (objectType == null) {
                throw new NotFoundException(new Reason[0]);
            }

            // Tables and views need their column metadata; executables only need the parsing
            // schema, queried in the else branch.
            if (isTabularObject(service)) {
                try (final BindableQuery autoRestQuery = jdbc.query(conn, autoRestMeta)) {
                    // The 23+ statement also references :type, so binding only table_name there
                    // would leave a bind unset.
                    if (dbMajorVersion < 23) {
                        autoRestQuery.bind(Map.of("table_name", service.source()));
                    } else {
                        autoRestQuery.bind(Map.of("table_name", service.source(), "type", objectType.name()));
                    }
                    try (ResultSet autoRestRS = autoRestQuery.executeQuery()) {
                        generateAutoRESTOpenAPI(request, response, new ServiceResultSet(metadata, autoRestRS, (dbMajorVersion >= 23)));
                    }
                }
            } else {
                // Built per request rather than held in a field; it returns just the current user,
                // which the package and routine builders read as parsing_schema.
                final Statement autoRestSchema = stmts.query().append(AUTOREST_META_SCHEMA).build();
                try (BindableQuery schemaQuery = jdbc.query(conn, autoRestSchema);
                     ResultSet autoRestRS = schemaQuery.executeQuery()) {
                    generateAutoRESTOpenAPI(request, response, new ServiceResultSet(metadata, autoRestRS, false));
                }
            }
            return;
        }

        throw new NotFoundException(new Reason[0]);
    }

    /**
     * For example, "object/collection" and "object/action;type=batch" count as tabular, while
     * "object/execute" and any non-object source type do not.
     */
    boolean isTabularObject(MetadataLoader.Service service) {
        return service.sourceType().startsWith("object") && !service.sourceType().equals("object/execute");
    }

    @Override
    public abstract boolean canTransformRequest(HttpServletRequest request);

    /**
     * A null expectation accepts any request. Otherwise each Accept header value, with spaces
     * removed, must equal the expected type ignoring case. A value that lists several types in one
     * header line therefore matches only if the whole line equals the expected type. A request
     * with no Accept header is rejected.
     */
    protected boolean isAccepted(HttpServletRequest request, String accepted) {
        if ( accepted == null )
            return true;
        boolean isAcceptedByClient = false;
        Enumeration<String> accepts = request.getHeaders("Accept");
        if ( accepts != null ) {
            String acceptedType = accepted.replace(" ","");
            while (accepts.hasMoreElements()) {
                String currentAcceptCandidate = accepts.nextElement();
                currentAcceptCandidate = currentAcceptCandidate.replace(" ", "");
                if (acceptedType.equalsIgnoreCase(currentAcceptCandidate)) {
                    isAcceptedByClient = true;
                    break;
                }
            }
        }
        return isAcceptedByClient;
    }

    private void setOAuthURLs(final HttpServletRequest request) {
        String uri = request.getRequestURL().toString();
        String externalRequestBase = uri.replace(request.getPathInfo(),"");
        tokenURL = externalRequestBase + "/oauth/token";
        authorizationURL = externalRequestBase + "/oauth/auth";
    }

    /**
     * Expects rs already positioned on its first row and consumes rows in a do-while loop until
     * next returns false. The first row builds the Module. Each row with a uri_template adds one
     * handler, and rows that share a template reuse the Template stored under that URI. The
     * document is written only after the last row.
     */
    public void generateOpenAPI(final HttpServletRequest request, final HttpServletResponse response, final ResultSet rs) {
        Module module = null;
        setOAuthURLs(request);
        try {
            do {
                if (module == null) {
                    module = new Module();

                    module.name = rs.getString("name");
                    module.prefix = rs.getString("uri_prefix");
                    module.comments = rs.getString("comments");
                    module.status = rs.getString("status");
                    // Module protection is decided once, from the first row, and every later
                    // template inherits it.
                    module.isProtected = security.isModuleProtected(module, rs);
                    module.setPayloadPrefix(module.prefix);
                    if (module.isProtected) {
                        containsSecuredEndpoints = true;
                    }
                }
                String tentativeTemplatePath = rs.getString("uri_template");
                // A row with a null uri_template adds neither a template nor a handler.
                if ( tentativeTemplatePath != null ) {
                    if (module.getTemplates().get(tentativeTemplatePath) == null) {
                        Template template = new Template();
                        template.uriTemplate = tentativeTemplatePath;
                        template.priority = rs.getInt("priority");
                        template.etagType = rs.getString("etag_type");
                        template.etagQuery = rs.getString("etag_query");
                        template.comments = rs.getString("template_comments");
                        // Protected modules mark all their templates protected without asking the
                        // checker; otherwise the checker decides per template, and any positive
                        // answer sets the secured flag.
                        if (module.isProtected) {
                            template.isProtected = true;
                        } else {
                            template.isProtected = security.isTemplateProtected(template, module, rs);
                            if (template.isProtected == true) {
                                containsSecuredEndpoints = true;
                            }
                        }
                        module.getTemplates().put(tentativeTemplatePath, template);
                    }
                }
                if ( tentativeTemplatePath != null ) {

                    Template template = module.getTemplates().get(tentativeTemplatePath);
                    Handler handler = new Handler();

                    handler.id = rs.getBigDecimal("handler_id");
                    handler.method = rs.getString("method");
                    handler.mimesAllowed = rs.getString("mimes_allowed");
                    handler.comments = rs.getString("handler_comments");

                    handler.sourceType = rs.getString("source_type");

                    // The source CLOB is drained fully into a string. When the column is not a
                    // CLOB, the plain string value is used. The CLOB is freed in finally, even
                    // when reading fails.
                    Clob clob = null;
                    try {
                        clob = rs.getClob("source");
                        if (clob != null) {
                            try (Reader stream = clob.getCharacterStream()) {
                                StringBuilder ce = new StringBuilder();
                                StreamCopy.drain(stream, ce);
                                handler.source = ce.toString();
                            }
                        } else {
                            handler.source = rs.getString("source");
                        }

                        // For json source types, parameters parsed from the SQL text are
                        // registered first. Declared parameters with the same bind name, read
                        // next, replace them.
                        if (handler.sourceType.startsWith("json")) {
                            List<Parameter> parametersFromQuery = sqlParams.getSQLParameters(handler.source);
                            for (Parameter param : parametersFromQuery) {
                                handler.parameters.put(param.bindName, param);
                            }
                        }
                    } catch (SQLException e) {
                        throw e;
                    } finally {
                        if (clob != null) {
                            clob.free();
                        }
                    }

                    template.handlers.add(handler);

                    // The nested params cursor holds the handler's declared parameters. Each one's
                    // order is the map size before insertion, so they are numbered 0, 1, 2 in the
                    // order they are added.
                    try (ResultSet paramsRs = (ResultSet) rs.getObject("params")) {
                        while (paramsRs.next()) {

                            Parameter param = new Parameter();
                            param.name = paramsRs.getString("name");
                            param.bindName = paramsRs.getString("bind_variable_name");
                            param.sourceType = paramsRs.getString("source_type");
                            param.paramType = paramsRs.getString("param_type");
                            param.accessMethod = paramsRs.getString("access_method");
                            param.comments = paramsRs.getString("parameter_comments");
                            param.order = handler.parameters.size();
                            handler.parameters.put(param.bindName, param);
                        }
                    }

                    // Bind variables found in the handler source but not declared become implicit
                    // string parameters. For example, an undeclared :id in a GET handler becomes
                    // an implicit query parameter "id", and in a POST handler an implicit body
                    // parameter, with the bind's mode as its access method.
                    List<Bind> binds = bindExtractor.getBinds(handler);

                    for (final Bind bind : binds) {
                        String bindCandidate = bind.getName();
                        boolean exists = handler.parameters.containsKey(bindCandidate);
                        if (!exists) {
                            Parameter param = new Parameter();
                            param.bindName = bindCandidate;
                            param.name = bindCandidate;
                            param.comments = "Implicit parameter";
                            param.paramType = "string";
                            if (handler.method.equalsIgnoreCase("GET")) {
                                param.sourceType = "query";
                            } else {
                                param.sourceType = "body";
                            }
                            param.accessMethod = bind.getMode().name();
                            param.implicit = true;
                            param.order = handler.parameters.size();
                            handler.parameters.put(param.bindName, param);
                        }
                    }
                }
            } while (rs.next());
            writeJSONSwagger(request, response, module);
        } catch (JSONIOException | SQLException | IOException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    /**
     * An empty result set means no AutoREST service, so NotFoundException is thrown. Otherwise the
     * first row chooses the builder: "object/execute" with PACKAGE goes to the package builder,
     * with PROCEDURE or FUNCTION to the routine builder, and with any other type fails as not
     * found; every other source type goes to the table or view builder.
     */
    private void generateAutoRESTOpenAPI(final HttpServletRequest request, final HttpServletResponse response, final ResultSet rs) throws JSONIOException, IOException {
        Module module = null;
        try {
            if (rs.next()) {
                setOAuthURLs(request);
                String sourceType = rs.getString("source_type");
                String type = rs.getString("type");
                if ("object/execute".equalsIgnoreCase(sourceType)) {
                    if ("PACKAGE".equalsIgnoreCase(type)) {
                        module = getModuleForAutoRESTPackage(request, response, rs);
                    } else if ("PROCEDURE".equalsIgnoreCase(type) || "FUNCTION".equalsIgnoreCase(type)) {
                        module = getModuleForAutoRESTFunctionProcedure(request, response, rs);
                    } else {
                        throw new NotFoundException(new Reason[0]);
                    }
                } else {
                    module = getModuleForAutoRESTObject(request, response, rs);
                }
            } else {
                throw new NotFoundException(new Reason[0]);
            }
        } catch (SQLException e) {
            throw new InternalServerException(e, new Reason[0]);
        }

        // The document is written only when a builder returned a module.
        if (module != null) {
            writeJSONSwagger(request, response, module);
        }
    }

    private boolean isPatchItem(final Handler handler) {
        // Matches only the single-item merge-patch source type, as opposed to the filter variant
        // checked by isPatchQBE.
        return "object/action;type=patch" .equals(handler.sourceType);
    }

    private boolean isPatchQBE(final Handler handler) {
        return "object/action;type=patch_filter" .equals(handler.sourceType);
    }

    /**
     * Each row is one AutoREST service: a pattern, a method and a source type. The first row
     * builds the module and decides whether it is a duality view, from the non-empty JSON schema.
     * A pattern of "." maps to the root template "". Templates that end up with no handlers are
     * removed after the loop, which is how methods dropped for plain views disappear from the
     * paths.
     */
    private Module getModuleForAutoRESTObject(final HttpServletRequest request, final HttpServletResponse response, final ResultSet rs) throws IOException {
        Module module = null;
        Map<String, Parameter> autoRESTParameters = null;
        try {
            do {
                if (module == null) {
                    module = new Module();
                    module.name = rs.getString("name");
                    module.prefix = rs.getString("base_path");
                    module.status = "PUBLISHED";
                    module.autoRESTObjectType = rs.getString("type");
                    module.isAutoREST = true;
                    module.isProtected = security.isModuleProtected(module, rs);
                    module.jsonSchema = fetchDBJSONSchema(rs);
                    // True only on 23+ and only when the describe output looks like a duality-view
                    // schema; fetchDBJSONSchema returns "" in every other case.
                    module.isDuality = !module.jsonSchema.equals("");
                    module.setPayloadPrefix(module.prefix);
                    if (module.isProtected) {
                        containsSecuredEndpoints = true;
                    }
                }

                String tentativeTemplatePath = rs.getString("pattern");
                if (".".equals(tentativeTemplatePath)) {
                    tentativeTemplatePath = "";
                }

                if (tentativeTemplatePath != null) {
                    if (module.getTemplates().get(tentativeTemplatePath) == null) {
                        Template template = new Template();
                        template.uriTemplate = tentativeTemplatePath;

                        if (module.isProtected) {
                            template.isProtected = true;
                        } else {
                            template.isProtected = security.isTemplateProtected(template, module, rs);
                            if (template.isProtected == true) {
                                containsSecuredEndpoints = true;
                            }
                        }

                        // The ":id" template is kept only when the module already holds primary
                        // keys at this point. Other patterns are always kept.
                        boolean isIdTemplate = tentativeTemplatePath.equals(":id");
                        if (!isIdTemplate || (isIdTemplate && module.hasPrimaryKeys())) {
                            module.getTemplates().put(tentativeTemplatePath, template);
                        }
                    }
                }

                if (tentativeTemplatePath != null && module.getTemplates().containsKey(tentativeTemplatePath)) {
                    Template template = module.getTemplates().get(tentativeTemplatePath);
                    Handler handler = new Handler();

                    handler.method = rs.getString("method");
                    handler.sourceType = rs.getString("source_type");
                    boolean isBatchLoad = "object/action;type=batch".equals(handler.sourceType);
                    boolean isCollection = "object/collection".equals(handler.sourceType);
                    boolean isDeleteFilter = "object/action;type=delete_filter" .equals(handler.sourceType);
                    boolean isPatchItem = this.isPatchItem(handler);
                    boolean isPatchQBE = this.isPatchQBE(handler);

                    // Batch loads accept CSV on tables. On duality views they accept JSON, or
                    // newline-delimited JSON marked with boundary=NL.
                    if (isBatchLoad) {
                        handler.mimesAllowed = "text/csv";
                        if (module.isDuality) {
                            handler.mimesAllowed = "application/json,application/json; boundary=NL";
                        }
                    }

                    if (isPatchItem || isPatchQBE) {
                        handler.mimesAllowed = "application/merge-patch+json; charset=utf-8";
                    }

                    // The column parameters come from the nested params cursor, which is read
                    // once, at the first row that yields a handler, and reused for every later
                    // handler. Reading them also fills the module's primary keys, and the
                    // duality-view keys are added on 23+.
                    if (autoRESTParameters == null) {
                        autoRESTParameters = getAutoRESTParameters(rs, module);
                        getPrimaryKeysForDV(rs, module);
                    }

                    // Plain (non-duality) views attach only GET handlers; the handlers for other
                    // methods are built and then discarded.
                    if (VIEW_TYPE.equals(module.autoRESTObjectType) && !module.isDuality) {
                        if (handler.method.equals("GET"))
                            template.handlers.add(handler);
                    } else {
                        template.handlers.add(handler);
                    }

                    // Writing methods carry every column as a body parameter, except batch POST,
                    // which gets the single batch_payload parameter below. The map is shared by
                    // reference, so the same Parameter objects appear in several handlers.
                    if (("POST".equals(handler.method) && !isBatchLoad) || "PUT" .equals(handler.method) || "PATCH" .equals(handler.method)) {
                        handler.parameters.putAll(autoRESTParameters);
                    }

                    if (module.isDuality == false && VIEW_TYPE.equals(module.autoRESTObjectType) && handler.method.equals("GET")) {
                        handler.parameters.putAll(autoRESTParameters);
                    }

                    if ("POST".equals(handler.method) && isBatchLoad) {
                        Parameter param = new Parameter();
                        param.name = "batch_payload";
                        param.bindName = "batch_payload";
                        param.sourceType = "BODY";
                        param.paramType = "string";
                        param.accessMethod = "IN";
                        handler.parameters.put(param.bindName, param);
                    }

                    // Collection GET, filtered DELETE and filtered PATCH accept a JSON
                    // query-by-example filter in the query parameter "q".
                    boolean createQBEParamDefinintion =
                            ( ("GET".equals(handler.method) && isCollection)
                                    || ("DELETE".equals(handler.method) && isDeleteFilter)
                                    || ("PATCH".equals(handler.method) && isPatchQBE) );
                    if (createQBEParamDefinintion) {
                        Parameter param = new Parameter();
                        param.name = "q";
                        param.bindName = "q";
                        param.sourceType = "query";
                        param.comments = "JSON QBE parameter.";
                        param.paramType = "string";
                        param.accessMethod = "IN";
                        handler.parameters.put(param.bindName, param);
                    }
                }
            } while (rs.next());
            module.getTemplates().entrySet().removeIf(entry -> entry.getValue().handlers.isEmpty());
        } catch (JSONIOException | SQLException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
        return module;
    }

    /**
     * Builds one body parameter per column, keyed by the lowercased member alias. getInt returns 0
     * for SQL NULL, so only columns with a positive pk_order are added to the module's primary
     * keys. The map is a HashMap, so the column order survives only in each parameter's order
     * field.
     */
    private Map<String, Parameter> getAutoRESTParameters(final ResultSet rs, final Module module) throws SQLException {

        Map<String, Parameter> autoRESTParameters = new HashMap<>();

        try (ResultSet paramsRs = (ResultSet) rs.getObject("params")) {
            while (paramsRs.next()) {
                Parameter param = new Parameter();
                param.name = paramsRs.getString("parsing_member").toLowerCase();
                param.bindName = paramsRs.getString("member_alias").toLowerCase();
                param.sourceType = "BODY";
                param.paramType = paramsRs.getString("type");
                param.order = paramsRs.getInt("order");
                param.accessMethod = "IN";
                Integer primaryKeyOrder = paramsRs.getInt("pk_order");
                if (primaryKeyOrder != null && primaryKeyOrder > 0) {
                    param.primaryKeyOrder = primaryKeyOrder;
                    module.getPrimaryKeys().add(param);
                }
                autoRESTParameters.put(param.bindName, param);
            }
        }

        return autoRESTParameters;
    }

    /**
     * On 23+ only: each duality-view key column becomes a body parameter named by its JSON key and
     * is appended to the module's primary keys. The parameters are not returned, so they affect
     * only the key list.
     */
    private void getPrimaryKeysForDV(final ResultSet rs, final Module module) throws SQLException {

        if (dbMajorVersion >= 23) {
            try (ResultSet paramsRs = (ResultSet) rs.getObject("dv_pks")) {
                while (paramsRs.next()) {
                    Parameter param = new Parameter();
                    String jsonKeyName = paramsRs.getString("json_key_name");
                    param.name = jsonKeyName;
                    param.bindName = jsonKeyName;
                    param.sourceType = "BODY";
                    param.paramType = paramsRs.getString("data_type");
                    param.accessMethod = "IN";
                    Integer primaryKeyOrder = paramsRs.getInt("position");
                    if (primaryKeyOrder != null && primaryKeyOrder > 0) {
                        param.primaryKeyOrder = primaryKeyOrder;
                        module.getPrimaryKeys().add(param);
                    }
                }
            }
        }
    }

    /**
     * One row per procedure of the package. Each source is "PACKAGE.PROC" and each pattern is the
     * procedure name, optionally followed by "/n" for an overload. For example, name "HR_PKG",
     * source "HR_PKG.GET_EMP" and pattern "GET_EMP/2" give the overload string "/2" and overload
     * 2, and such rows add no template. Pattern "GET_EMP" gives no overload and a template
     * "GET_EMP".
     */
    private Module getModuleForAutoRESTPackage(final HttpServletRequest request, final HttpServletResponse response, final ResultSet rs) throws IOException {
        Module module = null;
        String objectType = "";
        String objectSchema = "";
        String packageName = "";
        String procedureName = "";
        String pattern = "";
        Integer overload = null;
        try {
            do {
                objectType = rs.getString("type");
                objectSchema = rs.getString("parsing_schema");
                packageName = rs.getString("name");
                pattern = rs.getString("pattern");
                procedureName = pattern;

                if (module == null) {
                    module = new Module();
                    module.name = packageName;
                    module.prefix = rs.getString("base_path");
                    module.isAutoREST = true;
                    module.isExecute = true;
                    module.isProtected = security.isModuleProtected(module, rs);
                    module.jsonSchema = fetchDBJSONSchema(rs);
                    module.setPayloadPrefix(module.prefix);
                    if (module.isProtected) {
                        containsSecuredEndpoints = true;
                    }
                }

                if ("object/execute".equalsIgnoreCase(rs.getString("source_type"))) {
                    if ("PACKAGE".equalsIgnoreCase(objectType)) {
                        // The package name and its dot are stripped from the source to get the
                        // bare procedure name, which is then stripped from the pattern to leave
                        // any overload suffix.
                        procedureName = rs.getString("source").replace(packageName + ".", "");
                        String overloadString = pattern.replace(procedureName, "");
                        overload = overloadString.contains("/") ? Integer.valueOf(overloadString.replace("/", "")) : null;
                        String tentativeTemplatePath = overload != null ? null : pattern;
                        if (".".equals(tentativeTemplatePath)) {
                            tentativeTemplatePath = "";
                        }

                        if (tentativeTemplatePath != null && module.getTemplates().get(tentativeTemplatePath) == null) {
                            Template template = new Template();
                            template.uriTemplate = tentativeTemplatePath;

                            if (module.isProtected) {
                                template.isProtected = true;
                            } else {
                                template.isProtected = security.isTemplateProtected(template, module, rs);
                                if (template.isProtected == true) {
                                    containsSecuredEndpoints = true;
                                }
                            }
                            module.getTemplates().put(tentativeTemplatePath, template);
                        }
                        if (tentativeTemplatePath != null) {
                            Template template = module.getTemplates().get(tentativeTemplatePath);
                            Handler handler = new Handler();
                            handler.method = rs.getString("method");
                            handler.sourceType = rs.getString("source_type");
                            boolean isExecute = "object/execute".equals(handler.sourceType);
                            if (isExecute) {
                                handler.mimesAllowed = "application/json";
                            }
                            // Reached only for rows without an overload suffix, so overload is
                            // always null here. The lookup uses the package, the parsing schema
                            // and the bare procedure name.
                            List<Parameter> parameters = getParametersForFunction(packageName, objectSchema, procedureName, overload);
                            for (Parameter parameter : parameters) {
                                parameter.order = handler.parameters.size();
                                handler.parameters.put(parameter.bindName, parameter);
                            }
                            template.handlers.add(handler);
                        }
                    }
                }
            } while (rs.next());
        } catch (SQLException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
        return module;
    }

    /**
     * Standalone functions and procedures produce exactly one row, so this builder reads the
     * current row once and makes one template named by the pattern, holding one handler. The
     * routine name goes in the package slot of the signature lookup, with null as the procedure
     * name and null as the overload.
     */
    private Module getModuleForAutoRESTFunctionProcedure(final HttpServletRequest request, final HttpServletResponse response, final ResultSet rs) throws IOException {
        Module module = null;
        String objectSchema = "";
        String procedureName = "";
        String pattern = "";
        Integer overload = null;
        try {
            objectSchema = rs.getString("parsing_schema");
            procedureName = rs.getString("name");
            pattern = rs.getString("pattern");

            if (module == null) {
                module = new Module();
                module.name = procedureName;
                module.prefix = rs.getString("base_path");
                module.isAutoREST = true;
                module.isExecute = true;
                module.isProtected = security.isModuleProtected(module, rs);
                module.jsonSchema = fetchDBJSONSchema(rs);
                module.setPayloadPrefix(module.prefix);
                if (module.isProtected) {
                    containsSecuredEndpoints = true;
                }
            }
            Template template = new Template();
            template.uriTemplate = pattern;

            if (module.isProtected) {
                template.isProtected = true;
            } else {
                template.isProtected = security.isTemplateProtected(template, module, rs);
                if (template.isProtected == true) {
                    containsSecuredEndpoints = true;
                }
            }

            Handler handler = new Handler();
            handler.method = rs.getString("method");
            handler.sourceType = rs.getString("source_type");
            boolean isExecute = "object/execute".equals(handler.sourceType);
            if (isExecute) {
                handler.mimesAllowed = "application/json";
            }
            List<Parameter> parameters = getParametersForFunction(procedureName, objectSchema, null, overload);
            for (Parameter parameter : parameters) {
                parameter.order = handler.parameters.size();
                handler.parameters.put(parameter.bindName, parameter);
            }
            template.handlers.add(handler);
            module.getTemplates().put(template.uriTemplate, template);
        } catch (SQLException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
        return module;
    }

    /**
     * Reads the program metadata and continues only when exactly one program matches; otherwise it
     * returns an empty list. It walks the argument positions from the minimum to the maximum of
     * the chosen signature. Each argument becomes a body parameter with a lowercased name, its
     * data type and its binding mode's name as the access method. SQL failures go through
     * JDBCServletResponseExceptions.handle.
     */
    private List<Parameter> getParametersForFunction(final String packageName,
                                                     final String schemaName,
                                                     final String procedureName,
                                                     final Integer overload) {
        List<Parameter> parameters = new ArrayList<>();
        try {
            Map<ProgMetadata.ProgIdentifier, ProgMetadata> programMap = MetadataUtil.getProgMetadata(conn, packageName, schemaName, procedureName, null);
            if (programMap != null && programMap.size() == 1) {
                JDBCDataTypeFactory factory = JDBCDataTypeFactory.getInstance();

                for (Map.Entry<ProgMetadata.ProgIdentifier, ProgMetadata> programEntry : programMap.entrySet()) {
                    ProgMetadata programMetatdata = programEntry.getValue();
                    SigMetadata sigMetadata = programMetatdata.getSignature(overload);
                    if (sigMetadata.getMinArgPosition() != null && sigMetadata.getMaxArgPosition() != null) {
                        for (int paramPos = sigMetadata.getMinArgPosition(); paramPos <= sigMetadata.getMaxArgPosition(); paramPos++) {
                            ArgMetadata argMetadata = sigMetadata.getArgument(paramPos);
                            NamedValue<TypeMetadata> namedMetadata = factory.extractTypeMetadata(argMetadata);
                            TypeMetadata typeMetadata = namedMetadata.getValue();
                            String datatype = typeMetadata.get_data_type();
                            BindingMode bindingMode = argMetadata.getMode();
                            String argumentName = namedMetadata.getName();
                            // The unnamed return value of a function is named "~RET", which
                            // becomes "~ret" after lowercasing.
                            if (argumentName == null && bindingMode == BindingMode.RETURN) {
                                argumentName = "~RET";
                            }

                            Parameter param = new Parameter();
                            String paramName = argumentName.toLowerCase();
                            param.name = paramName;
                            param.bindName = paramName;
                            param.paramType = datatype;
                            param.isAutoREST = true;
                            param.implicit = false;
                            param.accessMethod = bindingMode.name();
                            param.sourceType = "BODY";
                            parameters.add(param);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        }

        return parameters;
    }

    /**
     * Returns "" below version 23 or when the json_schema column does not pass isValidJSONSchema.
     * The non-empty result is what marks a module as a duality view.
     */
    private String fetchDBJSONSchema(final ResultSet rs) throws SQLException {
        String JSONSchema = "";
        if (dbMajorVersion >= 23) {
            String candidateJSONSchema = rs.getString("json_schema");
            if (isValidJSONSchema(candidateJSONSchema)) {
                JSONSchema = candidateJSONSchema;
            }
        }
        return JSONSchema;
    }

    /**
     * A plain substring test on the compact form "dbObjectType":"dualityView". A schema written
     * with a space after the colon would not match. Null or empty input gives false.
     */
    public boolean isValidJSONSchema(final String rawSchema) {
        boolean isValidJSONSchema = false;
        if (!NullOrEmpty.nullOrEmpty(rawSchema)) {
            isValidJSONSchema = rawSchema.contains("\"dbObjectType\":\"dualityView\"");
        }
        return isValidJSONSchema;
    }

    /**
     * True at the first parameter that comes from the body and whose access method contains "IN",
     * so both IN and in-out modes count. A null handler or an empty parameter map gives false.
     */
    protected boolean hasBodyParameters(final Handler handler) {
        if (handler == null || handler.parameters.isEmpty()) {
            return false;
        }
        for (String key : handler.parameters.keySet()) {
            Parameter p = handler.parameters.get(key);
            if (p.sourceType.equalsIgnoreCase("body") && p.accessMethod.contains("IN")) {
                return true;
            }
        }
        return false;
    }

    protected void addStandardVersion(JSONWriter json) {
        json.property("swagger", "2.0");
    }

    protected void addServerInformation(JSONWriter json, Module module, HttpServletRequest request) {
        json.propertyName("info");
        json.startObject();
        json.property("title", "ORDS generated API for " + module.name);
        JSONUtilities.includeIfExists(json, "description", Text.escapeHtmlKeepMarkdown(module.comments));
        json.property("version", "1.0.0");
        json.endObject();

        String uri = request.getRequestURL().toString();
        String ct = request.getContextPath();
        //Contextpath is sometimes included in the request, so we must trim the hostname before that
        String contextPath = request.getContextPath();
        String scheme = request.getScheme();
        int hostEnd = contextPath.isEmpty() ? uri.indexOf("/", scheme.length() + 3) : uri.indexOf(contextPath);
        String host = uri.substring(0, hostEnd).replaceFirst(scheme + "://", "");

        json.property("host", host);

        String basePath = ct;
        if (module.prefix.endsWith("/")) {
            basePath += module.prefix.substring(0, module.prefix.length() - 1);
        } else {
            basePath += module.prefix;
        }
        json.property("basePath", basePath);

        json.propertyName("schemes");
        json.startArray();
        json.value(request.getScheme());
        json.endArray();

        json.propertyName("produces");
        json.startArray();
        json.value("application/json");
        json.endArray();
    }

    /**
     * Writes the top-level object in a fixed order: version, server info, paths, then definitions.
     * The content type is set before the writer is obtained. The template map is replaced with
     * OpenAPI-style URIs before the paths are walked. Complex types and payloads collected while
     * the handlers are written feed the definitions written at the end, and the counter keeps
     * payload names unique across handlers.
     */
    @Override
    public void writeJSONSwagger(final HttpServletRequest request, final HttpServletResponse response, final Module module) throws JSONIOException, IOException {
        TreeSet<RawOracleType> definitions = new TreeSet<RawOracleType>();
        List<Payload> payloads = new ArrayList<>();
        PayLoadCounter payloadCounter = new PayLoadCounter();
        setResponseContentType(response);
        JSONWriter json = this.json.jsonWriter(response.getWriter());
        json.startObject();
        addStandardVersion(json);
        addServerInformation(json, module, request);
        json.propertyName("paths");
        json.startObject();

        appendSwaggerInformationToModule(module);
        List<String> consumesOpenAPI3 = new ArrayList<>();

        for (Template template : module.getTemplates().values()) {
            String pattern = "";
            // Templates already starting with "/" are used as is; the others get one prepended, so
            // "" becomes "/".
            if (template.uriTemplate != null && template.uriTemplate.startsWith("/")) {
                pattern = template.uriTemplate;
            } else {
                pattern = "/" + template.uriTemplate;
            }
            json.propertyName(pattern);

            json.startObject();
            for (Handler handler : template.handlers) {
                TreeSet<Parameter> payload = new TreeSet<>();

                json.propertyName(handler.method.toLowerCase());
                json.startObject();

                String handlerDescription = getMethodDescription(handler, module);
                json.property("description", handlerDescription);

                if (template.isProtected) {
                    writeSecurityReferences(json);
                }

                if (shouldWriteProduces()) {
                    String produces = getOpenAPIMime(handler.sourceType, handler.source);
                    if (produces != null) {
                        json.propertyName("produces");
                        json.startArray();
                        json.value(produces);
                        json.endArray();
                    }
                }

                json.propertyName("responses");

                // Responses are written before the parameters, and writing them can add complex
                // OUT types to definitions.
                writeResponses(json, handler, definitions, module);
                List<String> consumes = getOpenAPIConsumes(handler.mimesAllowed);
                // GET handlers write no consumes entry and add nothing to the list later passed to
                // writeBodies.
                if (!"GET".equalsIgnoreCase(handler.method)) {
                    consumesOpenAPI3.addAll(consumes);
                    writeConsumes(json, consumes);
                }
                writeRequestBodyParameters(json, module, handler, definitions, payloads, payload, payloadCounter, consumes);
                json.endObject();
            }
            json.endObject();
        }

        json.endObject();
        // Non-empty only for AutoREST modules with a duality-view schema. In that case the schema
        // replaces the generated type and payload definitions under the name prefix + "_ITEM".
        String payloadSchema = getAutoRESTJSONSchema(module);

        writeDefinitions(json, definitions, payloads, consumesOpenAPI3, payloadSchema, module.getPrimaryKeys(), module.getPayloadPrefix() + "_ITEM");
        json.endObject();
    }

    protected String getAutoRESTJSONSchema(final Module module) {
        String jsonSchema = "";
        if (module.isAutoREST) {
            jsonSchema = module.jsonSchema;
        }
        return jsonSchema;
    }

    /**
     * Lists four scheme names, each with an empty scope array. Entries of a Swagger security array
     * are alternatives, so satisfying any one of the schemes is enough.
     */
    protected void writeSecurityReferences(JSONWriter json) {
        json.propertyName("security");
        json.startArray();
        json.startObject();
        json.propertyName("BasicAuth");
        json.startArray();
        json.endArray();
        json.endObject();
        json.startObject();
        json.propertyName("OAuth2Implicit");
        json.startArray();
        json.endArray();
        json.endObject();
        json.startObject();
        json.propertyName("OAuth2Code");
        json.startArray();
        json.endArray();
        json.endObject();
        json.startObject();
        json.propertyName("OAuth2ClientCredentials");
        json.startArray();
        json.endArray();
        json.endObject();
        json.endArray();
    }

    protected abstract void setResponseContentType(final HttpServletResponse response);

    /**
     * Subclasses can return false to leave the per-operation produces array out.
     */
    protected boolean shouldWriteProduces() {
        return true;
    }

    /**
     * The first pass sorts the IN parameters. Explicit ones go into the payload set, and their
     * complex types into definitions; implicit query, body and URI ones go into the implicit list;
     * OUT-only ones are ignored. Implicit parameters are then written one by one, unless a body
     * payload is being built and they are not URI parameters, in which case they join the payload.
     * Payload members are written one by one only when no payload reference applies. Finally a
     * named payload is created, or reused, and referenced as the single body parameter.
     */
    protected void writeRequestBodyParameters(final JSONWriter json,
                                              final Module module,
                                              final Handler handler,
                                              final TreeSet<RawOracleType> definitions,
                                              final List<Payload> payloads,
                                              final TreeSet<Parameter> payload,
                                              final PayLoadCounter payloadCounter,
                                              final List<String> consumes) {
        if (!handler.parameters.isEmpty()) {
            json.propertyName("parameters");
            json.startArray();

            List<Parameter> implicit = new ArrayList<>();
            Boolean hasImplicitBodyParams = false;
            Boolean hasExplicitBodyParams = false;
            // Starts as true, so the block below always runs whenever the handler has parameters.
            Boolean hasURIParams = true;
            boolean isPatch = "PATCH" .equalsIgnoreCase(handler.method);
            boolean isPatchQBE = "object/action;type=patch_filter" .equals(handler.sourceType);
            for (Parameter param : handler.parameters.values()) {
                if ((!param.implicit) || (param.implicit && param.sourceType.equals("query"))) {
                    if (param.accessMethod.contains("IN")) {

                        if (param.implicit) {
                            hasImplicitBodyParams = true;
                            implicit.add(param);
                        } else {
                            hasExplicitBodyParams = true;
                            payload.add(param);
                            if (!types.isSimpleType(param) && !types.isCursorType(param)) {
                                definitions.add(new RawOracleType(param.paramType, param));
                            }
                        }
                    }
                } else {
                    if (param.implicit && param.accessMethod.contains("IN") && "body".equalsIgnoreCase(param.sourceType)) {
                        hasImplicitBodyParams = true;
                        implicit.add(param);
                    } else if (param.implicit && param.accessMethod.contains("IN") && "URI".equalsIgnoreCase(param.sourceType)) {
                        hasURIParams = true;
                        implicit.add(param);
                    }
                }
            }

            if (hasImplicitBodyParams || hasExplicitBodyParams || hasURIParams) {
                // A body payload is written for non-GET handlers with at least one IN body
                // parameter. Plain AutoREST views also build a payload reference, even for GET, so
                // their column list yields an item definition.
                boolean shouldWritePayload = !"GET".equalsIgnoreCase(handler.method) && hasBodyParameters(handler);
                boolean shouldWritePayloadReference = (module.autoRESTObjectType.equals(VIEW_TYPE) && !module.isDuality) || shouldWritePayload;

                for (Parameter impl : implicit) {
                    if (impl.sourceType.equalsIgnoreCase("body") ||
                            impl.sourceType.equalsIgnoreCase("uri") ||
                            impl.sourceType.equalsIgnoreCase("query")) {
                        if (shouldWritePayload && !impl.sourceType.equalsIgnoreCase("uri")) {
                            payload.add(impl);
                        } else {
                            json.startObject();
                            String in = getOpenAPIIn(impl, handler);

                            json.property("name", impl.name);
                            json.property("in", in);
                            // Swagger requires path parameters to be marked required.
                            if ("path".equals(in)) {
                                json.propertyName("required");
                                json.value(Boolean.valueOf(true));
                            }
                            json.property("type", "string");

                            if (impl.comments != null && impl.comments.length() > 0) {
                                json.property("description", Text.escapeHtml(impl.comments));
                            } else {
                                // With no comments, AutoREST modules that have keys describe the
                                // parameter by listing their primary keys.
                                if (module.isAutoREST && module.getPrimaryKeys().size() > 0) {
                                    json.property("description", buildPrimaryKeysSentence(module));
                                } else {
                                    json.property("description", "implicit");
                                }
                            }
                            JSONUtilities.includeIfExists(json, "pattern", impl.pattern);
                            json.endObject();
                        }
                    }
                }

                for (Parameter expl : payload) {
                    if (expl.sourceType.equalsIgnoreCase("body") || expl.sourceType.equalsIgnoreCase("uri")) {
                        if (!shouldWritePayloadReference) {
                            if (expl.accessMethod.equalsIgnoreCase("IN") && expl.sourceType.equalsIgnoreCase("URI")) {
                                json.startObject();
                                json.property("name", expl.name);
                                JSONUtilities.includeIfExists(json, "in", getOpenAPIIn(expl, handler));
                                JSONUtilities.includeIfExists(json, "type", getOpenAPIType(expl.paramType));
                                JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType));
                                json.propertyName("required");
                                json.value(Boolean.valueOf(true));
                                json.endObject();
                            } else {
                                if (types.isSimpleType(expl)) {
                                    json.startObject();
                                    json.property("name", expl.name);
                                    JSONUtilities.includeIfExists(json, "type", getOpenAPIType(expl.paramType));
                                    JSONUtilities.includeIfExists(json, "in", getOpenAPIIn(expl, handler));
                                    JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType));
                                } else {
                                    json.startObject();
                                    json.propertyName(expl.name);
                                    json.startObject();
                                    json.property("$ref", getDefinitionsPrefix() + expl.paramType);
                                    json.endObject();
                                }
                                json.endObject();
                            }
                        }
                    } else {
                        if (types.isSimpleType(expl)) {
                            json.startObject();
                            json.property("name", expl.name);
                            JSONUtilities.includeIfExists(json, "in", getOpenAPIIn(expl, handler));
                            JSONUtilities.includeIfExists(json, "type", getOpenAPIType(expl.paramType));
                            JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType));
                            JSONUtilities.includeIfExists(json, "description", Text.escapeHtmlKeepMarkdown(expl.comments));
                        } else {
                            json.startObject();
                            json.propertyName(expl.name);
                            json.startObject();
                            json.property("$ref", getDefinitionsPrefix() + expl.paramType);
                            json.endObject();
                        }
                        json.endObject();
                    }
                }
                // The name is the payload prefix plus "_ITEM", or "_BATCHLOAD" for batch loads,
                // and gets a numeric suffix once a payload has been registered. For example, the
                // first distinct payload is "EMP_ITEM", the counter then becomes 2, and the next
                // distinct one is "EMP_ITEM_2".
                if (shouldWritePayloadReference && !handler.parameters.isEmpty()) {
                    StringBuilder payloadName = new StringBuilder(module.getPayloadPrefix());
                    payloadName.append("_");
                    boolean isBatchLoad = "object/action;type=batch".contentEquals(handler.sourceType);
                    if (isBatchLoad) {
                        payloadName.append("BATCHLOAD");
                    } else {
                        payloadName.append("ITEM");
                    }
                    if (payloadCounter.payloadId > 1) {
                        payloadName.append("_");
                        payloadName.append(payloadCounter.payloadId);
                    }

                    Payload candidate;
                    // Only BODY parameters are kept in the payload definition; query filters such
                    // as "q" cannot be sent inside the body.
                    if ((isPatch && isPatchQBE) || shouldWritePayloadReference) {
                        // Exclude filter parameters or anything else that cannot be posted in a body
                        TreeSet<Parameter> filteredPayload = payload.stream()
                                .filter(parameter -> parameter.sourceType.equalsIgnoreCase("BODY"))
                                .collect(Collectors.toCollection(() -> new TreeSet<>()));
                        candidate = new Payload(handler, filteredPayload, payloadName.toString());
                    } else {
                        candidate = new Payload(handler, payload, payloadName.toString());
                    }
                    // Payloads compare by parameter set alone, so a second handler with the same
                    // body columns reuses the first payload's name instead of creating a new
                    // definition.
                    if (payloads.contains(candidate)) {
                        candidate = payloads.get(payloads.indexOf(candidate));
                    } else {
                        // Batch payloads are never registered, so no definition is written for
                        // them and their schema object below stays empty.
                        if (!isBatchLoad) {
                            payloads.add(candidate);
                            payloadCounter.increment();
                        }
                    }

                    if (shouldWritePayload) {
                        json.startObject();
                        json.property("name", "payload");
                        json.property("in", "body");
                        json.propertyName("required");
                        json.value(Boolean.valueOf(true));

                        json.propertyName("schema");
                        json.startObject();
                        if (!isBatchLoad) {
                            json.property("$ref", getDefinitionsPrefix() + candidate.name);
                        }
                        json.endObject();

                        json.endObject();
                    }
                }
            }
            json.endArray();
        }
    }

    /**
     * For example, keys id and dept give "Primary key(s):  id,dept". The last character, the
     * trailing comma, is deleted; callers in this class call it only when keys exist.
     */
    protected String buildPrimaryKeysSentence(final Module module) {
        StringBuilder pkSentence = new StringBuilder("Primary key(s):  ");
        for (Parameter pkParam : module.getPrimaryKeys()) {
            pkSentence.append(pkParam.name);
            pkSentence.append(",");
        }
        pkSentence.delete(pkSentence.length() - 1, pkSentence.length());
        return pkSentence.toString();
    }

    /**
     * Maps the method to documented statuses: POST gives 201, or 200 for batch loads; DELETE gives
     * 204; PUT gives both 201 and 200; PATCH gives 200; any other method gives 200 as a queried
     * record.
     */
    public List<Pair<Integer, String>> getResponseStati(final Handler handler) {
        List<Pair<Integer, String>> stati = new ArrayList<>();
        if ("POST".equalsIgnoreCase(handler.method)) {
            if (handler.sourceType.equals("object/action;type=batch")) {
                stati.add(Pair.pair(Integer.valueOf(200), "The status of the processed records."));
            } else {
                stati.add(Pair.pair(Integer.valueOf(201), "The successfully created record."));
            }
        } else if ("DELETE".equalsIgnoreCase(handler.method)) {
            stati.add(Pair.pair(Integer.valueOf(204), "Deleted result."));
        } else if ("PUT".equalsIgnoreCase(handler.method)) {
            stati.add(Pair.pair(Integer.valueOf(201), "The successfully created record."));
            stati.add(Pair.pair(Integer.valueOf(200), "The successfully updated record."));
        } else if ("PATCH".equalsIgnoreCase(handler.method)) {
            stati.add(Pair.pair(Integer.valueOf(200), "Patched successfully."));
        } else {
            stati.add(Pair.pair(Integer.valueOf(200), "The queried record."));
        }
        return stati;
    }

    /**
     * Handler comments win, HTML-escaped with markdown kept. Otherwise a phrase is chosen by
     * method and by collection or batch source type and followed by the module name. Methods other
     * than GET, POST, PUT and DELETE get the module name alone.
     */
    private String getMethodDescription(final Handler handler, final Module module) {
        if (!NullOrEmpty.nullOrEmpty(handler.comments)) {
            return Text.escapeHtmlKeepMarkdown(handler.comments);
        }
        StringBuilder desc = new StringBuilder("");
        if ("GET".equalsIgnoreCase(handler.method)) {
            if (handler.sourceType.endsWith("collection")) {
                desc.append("Retrieve records from ");
            } else {
                desc.append("Retrieve a record from ");
            }
        } else if ("POST".equalsIgnoreCase(handler.method)) {
            if (handler.sourceType.equals("object/action;type=batch")) {
                desc.append("Create new records on ");
            } else {
                desc.append("Create a new record on ");
            }
        } else if ("PUT".equalsIgnoreCase(handler.method)) {
            desc.append("Create or update a record on ");
        } else if ("DELETE".equalsIgnoreCase(handler.method)) {
            desc.append("Remove a record from ");
        }
        desc.append(module.name);

        return Text.escapeHtmlKeepMarkdown(desc.toString());
    }

    /**
     * 204 responses carry only a description, because a deleted result has no body to describe.
     */
    public void writeStatus(final JSONWriter json, final Handler handler, final TreeSet<RawOracleType> definitions, final Pair<Integer, String> status, final Module module) {
        json.propertyName(status.first().toString());
        json.startObject();
        json.property("description", status.second());

        if (status.first().intValue() != 204) {
            writeStatusContent(json, handler, definitions, module);
        }

        json.endObject();
    }

    /**
     * Picks one of three schema shapes. AutoREST modules that are not plain views reference the
     * item definition (batch loads get a plain string) when there is more than one parameter and
     * no patch filter, or for item and patch-item sources. AutoREST GETs with exactly one
     * parameter, or on a collection, get an object whose items array references the item
     * definition. Everything else is an inline object built from explicit OUT parameters with
     * source RESPONSE.
     */
    public void writeStatusContent(JSONWriter json, Handler handler, TreeSet<RawOracleType> definitions, Module module) {
        writeStatusContentStart(json);
        json.propertyName("schema");
        json.startObject();
        boolean isBatch = "object/action;type=batch".equals(handler.sourceType);

        Integer autoRESTMinParamSize = Integer.valueOf(1);
        boolean isItem = handler.sourceType.endsWith("/item");
        boolean isCollection = handler.sourceType.endsWith("/collection");
        boolean hasMoreParams = handler.parameters.size() > autoRESTMinParamSize;
        boolean isPatchItem = this.isPatchItem(handler);
        boolean isPatchQBE = "object/action;type=patch_filter" .equals(handler.sourceType);
        boolean isAutoRESTView = VIEW_TYPE.equals(module.autoRESTObjectType) && !module.isDuality;

        // && binds tighter than ||, so the test reads (hasMoreParams && !isPatchQBE) || isItem ||
        // isPatchItem. For example, a table item GET with only its URI key takes the reference
        // branch through isItem.
        if (module.isAutoREST && !isAutoRESTView && (hasMoreParams && !isPatchQBE || isItem || isPatchItem)) {
            if (isBatch) {
                json.property("type", "string");
            } else {
                json.property("$ref", getDefinitionsPrefix() + module.getPayloadPrefix() + "_ITEM");
            }
        } else {
            // For example, a table collection GET whose only parameter is "q" reaches this branch,
            // and its response becomes an items array of item references.
            if (module.isAutoREST && (handler.parameters.size() == autoRESTMinParamSize || isCollection) && "GET".equals(handler.method)) {
                json.property("type", "object");
                json.propertyName("properties");
                json.startObject();

                json.propertyName("items");
                json.startObject();
                json.property("type", "array");
                json.propertyName("items");
                json.startObject();
                json.property("$ref", getDefinitionsPrefix() + module.getPayloadPrefix() + "_ITEM");
                json.endObject();
                json.endObject();

                json.endObject();
            } else {
                json.property("type", "object");
                json.propertyName("properties");
                json.startObject();

                // GET collections nest the properties as items → array → object, so three extra
                // objects are opened here and closed after the loop.
                boolean isGetJSONCollection = "GET".equals(handler.method) && isCollection;
                if (isGetJSONCollection) {
                    json.propertyName("items");
                    json.startObject();
                    json.property("type", "array");
                    json.propertyName("items");
                    json.startObject();
                    json.property("type", "object");
                    json.propertyName("properties");
                    json.startObject();
                }

                if (module.isAutoREST && isPatchQBE(handler)) {
                    json.propertyName("rowsUpdated");
                    {
                        json.startObject();
                        json.property("type", "number");
                        json.endObject();
                    }
                }

                for (Parameter param : handler.parameters.values()) {
                    if (!types.isExcludedComplexType(param)) {
                        if (!param.implicit && param.sourceType.equalsIgnoreCase("RESPONSE") && param.accessMethod.equals("OUT")) {
                            json.propertyName(param.name);
                            if (types.isCursorType(param)) {
                                types.handleComplexOutType(json, param.paramType, param);
                            } else if (!types.isSimpleType(param)) {
                                json.startObject();
                                json.property("$ref", getDefinitionsPrefix() + param.paramType);
                                json.endObject();
                                definitions.add(new RawOracleType(param.paramType, param));
                            } else {
                                json.startObject();
                                json.property("type", getOpenAPIType(param.paramType));
                                json.endObject();
                            }
                        }
                    }
                }
                if (isGetJSONCollection) {
                    json.endObject();

                    json.endObject();

                    json.endObject();
                }
                json.endObject();
            }
        }
        json.endObject();
        writeStatusContentEnd(json);
    }

    /**
     * Empty hook called after the schema object closes; a subclass can override it together with
     * writeStatusContentStart to wrap the schema.
     */
    protected void writeStatusContentEnd(JSONWriter json) {
    }

    /**
     * Empty hook called before the schema property is written.
     */
    protected void writeStatusContentStart(JSONWriter json) {
    }

    /**
     * Non-execute modules get one entry per status from getResponseStati. Execute modules get a
     * single 200 whose properties are the routine's OUT, in-out and RETURN parameters. Those
     * properties sit inside one wrapper that is opened before the first qualifying parameter and
     * closed only if one was found.
     */
    public void writeResponses(final JSONWriter json, final Handler handler, final TreeSet<RawOracleType> definitions, final Module module) {
        json.startObject();

        if (!module.isExecute) {
            List<Pair<Integer, String>> stati = getResponseStati(handler);
            for (Pair<Integer, String> status : stati) {
                writeStatus(json, handler, definitions, status, module);
            }
        } else {
            json.propertyName("200");
            json.startObject();

            json.property("description", "Result of execution.");
            Boolean wrapCreated = false;
            for (String key : handler.parameters.keySet()) {
                Parameter param = handler.parameters.get(key);
                if ("RETURN".equalsIgnoreCase(param.accessMethod) || param.accessMethod.contains("OUT")) {
                    // The wrapper is opened before the first qualifying parameter and closed
                    // after the last one.
                    if (!wrapCreated) {
                        writeStatusPrefixResponse(json);
                    }

                    json.propertyName(param.name.toLowerCase());
                    // OUT and in-out parameters get their type schema; a parameter that is only
                    // RETURN gets an empty object.
                    if (param.accessMethod.contains("OUT")) {
                        types.handleComplexOutType(json, param.paramType, param);
                    } else {
                        json.startObject();
                        json.endObject();
                    }

                    wrapCreated = true;
                }
            }
            if (wrapCreated) {
                writeStatusPosfixResponse(json);
            }
            json.endObject();
        }
        json.endObject();
    }

    /**
     * Opens four nested objects, content → application/json → schema → properties, which
     * writeStatusPosfixResponse must close.
     */
    private void writeStatusPrefixResponse(JSONWriter json) {
        json.propertyName("content");
        json.startObject();
        json.propertyName("application/json");
        json.startObject();
        json.propertyName("schema");
        json.startObject();
        json.property("type", "object");
        json.propertyName("properties");
        json.startObject();
    }

    private void writeStatusPosfixResponse(JSONWriter json) {
        json.endObject();
        json.endObject();
        json.endObject();
        json.endObject();
    }

    /**
     * Rebuilds the template map as a TreeMap keyed by the transformed URI, so the paths come out
     * sorted. The first transformed URI replaces the template's own pattern. Each further URI,
     * produced by optional parameters, gets a deep copy of the template. The copies are made
     * before the URI parameters are added, so every copy gets its own parameter objects.
     */
    private void appendSwaggerInformationToModule(Module module) {
        Map<String, Template> newTemplates = new TreeMap<>();
        for (Template template : module.getTemplates().values()) {
            TransformedURIEntity entity = transformToOpenAPIUri(template.uriTemplate);
            List<SwaggerURIParameter> uriParams = entity.getParameters();
            List<String> uris = entity.getURIs();

            int uriIndex = 0;
            template.uriTemplate = uris.get(uriIndex);
            newTemplates.put(template.uriTemplate, template);

            for (int i = 1; i < uris.size(); i++) {
                Template copy = template.deepCopy();
                copy.uriTemplate = uris.get(i);
                appendSwaggerParametersToModel(uriParams, copy);
                newTemplates.put(copy.uriTemplate, copy);
            }

            appendSwaggerParametersToModel(uriParams, template);
        }
        module.setTemplates(newTemplates);
    }

    /**
     * For each URI parameter that occurs as {name} in the template's URI, every handler gains an
     * implicit IN string parameter with source URI, replacing any parameter of the same name. For
     * a compound parameter, the member parameters are removed and their names are listed in the
     * comments: members a and b give "a,b,", then "a,b" once the trailing comma is cut.
     */
    private void appendSwaggerParametersToModel(final List<SwaggerURIParameter> uriParams, final Template template) {
        for (SwaggerURIParameter param : uriParams) {
            if (template.uriTemplate.contains("{" + param.getName() + "}")) {
                for (Handler handler : template.handlers) {
                    if (param.names != null) {
                        // Remove any parameters named after members of the compound set
                        for (String item : param.names) {
                            handler.parameters.remove(item);
                        }
                    }
                    Parameter p = new Parameter();
                    p.name = param.getName();
                    p.bindName = param.getName();
                    p.accessMethod = "IN";
                    p.implicit = true;
                    p.paramType = "STRING";
                    p.sourceType = "URI";
                    p.pattern = param.getPattern();
                    p.order = handler.parameters.size();
                    p.comments = "";
                    if (param.names != null) {
                        for (String compoundEntry : param.names) {
                            p.comments += compoundEntry + ",";
                        }
                        if (p.comments != null && p.comments.length() > 1) {
                            p.comments = p.comments.substring(0, p.comments.length() - 1);
                        }
                    }

                    handler.parameters.put(param.getName(), p);
                }
            }
        }
    }

    /**
     * Definitions, and after them the security definitions, are written only when there are
     * complex types or payloads, or when a secured endpoint was seen. A duality schema alone does
     * not trigger them.
     */
    protected void writeDefinitions(final JSONWriter json, final Set<RawOracleType> rawOracleTypes, final List<Payload> payloads, final List<String> consumes, final String payloadSchema, List<Parameter> primaryKeys, final String payloadSchemaName) {
        if (!skipDefinitions(rawOracleTypes, payloads) || containsSecuredEndpoints) {
            json.propertyName("definitions");
            json.startObject();
            writeDefinitionsAndPayloads(json, rawOracleTypes, payloads, payloadSchema, primaryKeys, payloadSchemaName);
            writeBodies(json, payloads, consumes);
            json.endObject();
            writeSecurityDefinitions(json);
        }
    }

    // implementations choose to write security definitions
    protected abstract void writeSecurityDefinitions(JSONWriter json);


    /**
     * Null and empty inputs both count as nothing to define.
     */
    protected boolean skipDefinitions(final Set<RawOracleType> rawOracleTypes, final List<Payload> payloads) {
        if ((rawOracleTypes != null && rawOracleTypes.size() > 0) || (payloads != null && payloads.size() > 0)) {
            return false;
        }
        return true;
    }

    /**
     * With a duality schema, the schema processor writes the single definition named
     * payloadSchemaName, marking the primary-key names, and the collected types and payloads are
     * ignored. Otherwise every payload parameter's normalized type is added to the type set, which
     * this method changes in place. Each normalized, non-excluded type is written once, and then
     * each payload definition is written.
     */
    protected void writeDefinitionsAndPayloads(final JSONWriter json, final Set<RawOracleType> rawOracleTypes, final List<Payload> payloads, final String payloadSchema, List<Parameter> primaryKeys, final String payloadSchemaName) {

        if (!NullOrEmpty.nullOrEmpty(payloadSchema)) {
            DualityViewsSchemaProcessor dv = new DualityViewsSchemaProcessor();
            List<String> keyNames = new ArrayList<>();
            if (primaryKeys != null) {
                for (Parameter p : primaryKeys) {
                    keyNames.add(p.name);
                }
            }
            dv.append(payloadSchemaName, payloadSchema, json, true, keyNames);
        } else {
            for (Payload payload : payloads) {
                for (Parameter param : payload.parameters) {
                    rawOracleTypes.add(new RawOracleType(types.normalizeComplexType(param.paramType.toUpperCase()), param));
                }
            }

            Set<String> addedTypes = new TreeSet<>();
            for (RawOracleType rawType : rawOracleTypes) {
                String type = rawType.getType();
                String normalizedType = types.normalizeComplexType(type);

                if (!types.isExcludedComplexType(normalizedType)) {
                    if (!addedTypes.contains(normalizedType)) {
                        json.propertyName(normalizedType);

                        types.handleComplexOutType(json, normalizedType, rawType.getParameter());

                        addedTypes.add(normalizedType);
                    }
                }
            }

            for (Payload payload : payloads) {
                writePayloadDefinition(json, payload);
            }
        }
    }

    /**
     * Empty hook that receives the payloads and the consumed media types of non-GET handlers.
     */
    protected void writeBodies(JSONWriter json, final List<Payload> payloads, final List<String> consumes) {
    }

    /**
     * Writes the payload as an object of properties, one per non-excluded IN parameter. Simple
     * types get a type and an optional pattern; complex types get a reference to their normalized
     * uppercase name. A null or empty payload writes nothing.
     */
    private void writePayloadDefinition(final JSONWriter json, final Payload payload) {
        if (payload == null) {
            return;
        }

        TreeSet<Parameter> params = payload.parameters;
        if (params != null && params.size() > 0) {
            json.propertyName(payload.name);
            json.startObject();
            json.propertyName("properties");
            json.startObject();
            for (Parameter param : params) {
                if ((!types.isExcludedComplexType(param)) && param.accessMethod.contains("IN")) {
                    json.propertyName(param.name);
                    json.startObject();
                    if (param.primaryKeyOrder > 0) {
                        json.property(X_ORDS_PRIMARY_KEY, "true");
                    }
                    if (types.isSimpleType(param)) {
                        JSONUtilities.includeIfExists(json, "type", getOpenAPIType(param.paramType));
                        JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(param.paramType));
                    } else {
                        json.property("$ref", getDefinitionsPrefix() + types.normalizeComplexType(param.paramType.toUpperCase()));
                    }
                    json.endObject();
                }
            }
            json.endObject();
            json.endObject();
        }
    }

    /**
     * Overridable so that subclasses can point references at another location.
     */
    protected String getDefinitionsPrefix() {
        return "#/definitions/";
    }

    /**
     * For example, "application/json, text/csv" gives ["application/json", "text/csv"]. A null or
     * empty value gives an empty list, which makes writeConsumes write nothing.
     */
    private List<String> getOpenAPIConsumes(String mimesAllowed) {
        List<String> consumes = new ArrayList<String>();
        if (mimesAllowed == null || mimesAllowed.length() == 0) {
            return consumes;
        }
        String[] mimes = mimesAllowed.split(",");
        for (int i = 0; i < mimes.length; i++) {
            consumes.add(mimes[i].trim());
        }
        return consumes;
    }

    protected void writeConsumes(final JSONWriter json, final List<String> consumes) {
        if (consumes != null && consumes.size() > 0) {
            json.propertyName("consumes");
            json.startArray();
            for (String mime : consumes) {
                json.value(mime);
            }
            json.endArray();
        }
    }

    /**
     * Decides the produces media type from the source type. A null source type and any unlisted
     * one give JSON, plsql/block gives null (no produces entry), csv/query gives CSV and batch
     * gives text/plain. For resource/lob the handler source is run as a query and the first column
     * of its first row is used; any SQL failure, including an empty result, gives the unknown
     * media type.
     */
    private String getOpenAPIMime(final String sourceType, final String source) {
        String type = ContentTypes.JSON.mediaType();
        if (sourceType == null) {
            return type;
        }
        if ("plsql/block".equalsIgnoreCase(sourceType)) {
            return null;
        } else {
            if ("csv/query".equalsIgnoreCase(sourceType)) {
                return ContentTypes.CSV.mediaType();
            } else if ("resource/lob".equalsIgnoreCase(sourceType)) {
                Statement st = stmts.query().append(source).build();
                try (BindableQuery query = jdbc.query(conn, st); ResultSet rs = query.executeQuery()) {
                    rs.next();
                    return rs.getString(1);
                } catch (SQLException e) {
                    return ContentTypes.UNKNOWN.mediaType();
                }
            } else if ("object/action;type=batch".equalsIgnoreCase(sourceType)) {
                return "text/plain";
            }
        }
        return type;
    }

    /**
     * Compiles the template with the route patterns and builds a list of URIs, starting from "/"
     * for a non-empty input or "" for an empty one. URI-template patterns return "/" plus the
     * input unchanged. Otherwise tokens are appended in order: each parameter becomes {name}, a
     * glob drops trailing slashes and becomes {glob}, a compound parameter becomes {compound_N}
     * and literals are appended as text. Optional tokens fork the list, so ["/x"] with optional p
     * becomes ["/x", "/x{p}"].
     */
    @Override
    public TransformedURIEntity transformToOpenAPIUri(final String inputURI) {
        String transformed = "";
        // Restarts at 1 on every call, so compound names restart at compound_1 for each template.
        Integer compoundCounter = Integer.valueOf(1);
        final String COMPOUND_PREFIX = "compound_";

        TransformedURIEntity uriEntity = new TransformedURIEntity();
        List<SwaggerURIParameter> uriParameters = uriEntity.getParameters();
        List<String> uris = uriEntity.getURIs();

        RoutePattern compiledPattern = routes.servicePattern("", inputURI, 1);
        if (inputURI.length() > 0) {
            transformed = "/";
        }
        uris.add(transformed);

        if (compiledPattern instanceof URITemplatePattern) {
            uris.add(inputURI);
            return uriEntity;
        }

        for (PathToken token : compiledPattern.tokens()) {
            PathToken.Type type = token.type();
            if (PathToken.Type.PARAMETER.equals(type)) {
                String name = token.name();
                SwaggerURIParameter tempParameter = new SwaggerURIParameter(name, type, token.modifier());
                RoutePattern.ParameterModifier modifier = token.modifier();
                if (RoutePattern.ParameterModifier.OPTIONAL.equals(modifier)) {
                    appendToURIs(uris, "{" + name + "}", true);
                } else {
                    appendToURIs(uris, "{" + name + "}");
                }
                uriParameters.add(tempParameter);
            } else if (PathToken.Type.GLOB.equals(type)) {
                String name = "glob";
                SwaggerURIParameter tempParameter = new SwaggerURIParameter(name, type, null);
                if (SwaggerURIParameter.URI_PARAMETER_TYPE.GLOB.equals(tempParameter.getType())) {
                    removeFromURIs(uris, "/");
                    name = "glob";
                }
                appendToURIs(uris, "{" + name + "}");
                uriParameters.add(tempParameter);

            } else if (PathToken.Type.COMPOUND_PARAMETER.equals(type)) {
                Iterable<String> names = token.names();
                RoutePattern.ParameterModifier modifier = token.modifier();
                SwaggerURIParameter tempParameter;
                tempParameter = new SwaggerURIParameter(COMPOUND_PREFIX + compoundCounter++, names, type, token.modifier());
                String name = tempParameter.getName();

                if (RoutePattern.ParameterModifier.OPTIONAL.equals(modifier)) {
                    appendToURIs(uris, "{" + name + "}", true);
                } else {
                    appendToURIs(uris, "{" + name + "}");
                }
                uriParameters.add(tempParameter);
            } else {
                String name = token.toString();
                appendToURIs(uris, name);
            }
        }
        return uriEntity;
    }

    /**
     * Without forking, every URI is extended in place. With forking, an extended copy of each URI
     * is added after the originals. For example, ["/a", "/a{b}"] forked with "{c}" becomes ["/a",
     * "/a{b}", "/a{c}", "/a{b}{c}"]. An empty list stays empty.
     */
    private void appendToURIs(List<String> uris, String toAppend, Boolean fork) {
        if (uris == null || uris.size() < 1) {
            return;
        }
        String currentPattern;
        String modifiedPattern;
        List<String> pendingAdd = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            currentPattern = uris.get(i);
            modifiedPattern = currentPattern + toAppend;
            if (!fork) {
                uris.set(i, modifiedPattern);
            } else {
                pendingAdd.add(modifiedPattern);
            }
        }
        // The copies are gathered first and added after the loop, because adding them inside it
        // would grow the list being walked.
        uris.addAll(pendingAdd);
    }

    private void appendToURIs(List<String> uris, String toAppend) {
        appendToURIs(uris, toAppend, false);
    }

    /**
     * Cuts exactly one trailing character from each URI that ends with the given text and is
     * longer than one character. For example, "/emp/" becomes "/emp", while a lone "/" is kept.
     */
    private void removeFromURIs(List<String> uris, String toRemove) {
        if (uris == null || uris.size() < 1) {
            return;
        }
        String currentPattern;
        String modifiedPattern;
        for (int i = 0; i < uris.size(); i++) {
            currentPattern = uris.get(i);
            if (currentPattern.length() > 1 && currentPattern.endsWith(toRemove)) {
                modifiedPattern = currentPattern.substring(0, currentPattern.length() - 1);
                uris.set(i, modifiedPattern);
            }
        }
    }

    /**
     * URI maps to "path" and HEADER to "header"; every other source is only lowercased, so "BODY"
     * becomes "body".
     */
    public String getOpenAPIIn(final Parameter param, final Handler handler) {
        String source = param.sourceType;
        String converted = source;
        if ("URI".equalsIgnoreCase(source)) {
            converted = "path";
        }
        if ("HEADER".equalsIgnoreCase(source)) {
            converted = "header";
        }
        return converted.toLowerCase();
    }

    /**
     * Maps the type name ignoring case. For example, "INT" gives "integer", "double" gives
     * "number", "TIMESTAMP" gives "string", and any unlisted name such as "NUMBER" gives "object".
     * Null gives null, which includeIfExists callers use to omit the property.
     */
    public String getOpenAPIType(final String ordsType) {
        if (ordsType == null) {
            return null;
        }
        String converted = ordsType.toLowerCase();
        if ("timestamp".equalsIgnoreCase(ordsType)) {
            converted = "string";
        } else if ("double".equalsIgnoreCase(ordsType)) {
            converted = "number";
        } else if ("int".equalsIgnoreCase(ordsType)) {
            converted = "integer";
        } else if ("string".equalsIgnoreCase(ordsType)) {
            converted = "string";
        } else if ("boolean".equalsIgnoreCase(ordsType)) {
            converted = "boolean";
        } else {
            converted = "object";
        }
        return converted;
    }

    /**
     * For example, "/hr/openapi.json" becomes "/hr/". A path without that suffix is returned
     * unchanged, and null gives null.
     */
    public String extractModulePrefix(final String path) {
        if ( path == null )
            return null;
        String suffix = "/openapi.json";
        if ( path.endsWith(suffix) ) {
            String withoutSuffix = path.substring(0, path.length() - suffix.length());
            return withoutSuffix + "/";
        }
        return path;
    }

    private static final String VIEW_TYPE = "VIEW";

    /**
     * A named body definition built for one handler and shared by every later handler with an
     * equal parameter set.
     */
    class Payload {
        String name;
        Handler handler;
        TreeSet<Parameter> parameters;

        public Payload(final Handler handler, final TreeSet<Parameter> parameters, final String name) {
            this.handler = handler;
            this.parameters = parameters;
            this.name = name;
        }

        /**
         * Equality and the hash depend only on the parameter set, ignoring name and handler;
         * payloads.contains and indexOf rely on this to find a reusable payload.
         */
        @Override
        public boolean equals(final Object other) {
            if (other == null) {
                return false;
            }
            Payload o = (Payload) other;
            return this.parameters.equals(o.parameters);
        }

        @Override
        public int hashCode() {
            return parameters.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            if (parameters != null) {
                b.append("[\n");
                for (Parameter p : parameters) {
                    b.append("  {");
                    b.append(p.toString());
                    b.append("}\n");
                }
                b.append(']');
            }
            return b.toString();
        }
    }

    ;

    /**
     * Mutable holder passed down through writeRequestBodyParameters, so the next suffix number
     * survives from one handler to the next. It starts at 1, and a suffix is added only once the
     * value exceeds 1.
     */
    class PayLoadCounter {
        Integer payloadId;

        public PayLoadCounter() {
            this.payloadId = Integer.valueOf(1);
        }

        public void increment() {
            this.payloadId = this.payloadId + 1;
        }
    }

    ;

    private enum Methods {GET, POST, PUT, DELETE};

    /**
     * Plain holder for one object endpoint's settings; the priority, itemsPerPage and templateId
     * fields default to 0.
     */
    public class ObjectEndpoint {
        Methods method;
        String basePath;
        String pattern;
        Integer priority = 0;
        String status;
        String privilegeName;
        Integer itemsPerPage = 0;
        String preHook;
        Integer templateId = 0;
        String sourceType;
        String source;
    }

    ;
}
