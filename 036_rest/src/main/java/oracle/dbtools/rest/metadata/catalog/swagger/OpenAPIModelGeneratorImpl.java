/*
 * Produces OpenAPI 3.0 JSON documents for ORDS modules by overriding the output hooks of
 * SwaggerModelGeneratorBase. The overrides write the openapi version, an info block, a server URL
 * derived from the request, each handler's parameter list and requestBody, and a components
 * section holding security schemes, schemas and bodies. Request payload schemas are collected in a
 * list shared across handlers, so identical schemas are written once and referenced by $ref under
 * #/components/schemas/. All output streams through the JSONWriter, so every start call must be
 * matched by its end call in the right order.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;
import oracle.dbtools.rest.metadata.catalog.swagger.types.ORDSTypes;
import oracle.dbtools.rest.metadata.catalog.swagger.types.RawOracleType;
import oracle.dbtools.rest.metadata.catalog.swagger.utilities.JSONUtilities;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

@Provides(OpenAPIModelGenerator.class)
public class OpenAPIModelGeneratorImpl extends SwaggerModelGeneratorBase implements OpenAPIModelGenerator {

    /**
     * Supplies the metadata returned by getMetadataLoader, for either constructor.
     */
    final OrdsMetadataLoader ordsMetadataLoader;
    @Inject
    public OpenAPIModelGeneratorImpl(@Named("ords") Connection conn,
                                     JDBCStatements jdbc,
                                     Statements stmts,
                                     JSONStreams json,
                                     ResourceModulePatterns routes,
                                     BindExtractor bindExtractor,
                                     SQLParameters sqlParams,
                                     ORDSTypes types,
                                     SecurityChecker security,
                                     Log log,
                                     OrdsMetadataLoader metadataLoader) {
        super( conn,
               jdbc,
               stmts,
               json,
               routes,
               bindExtractor,
               sqlParams,
               types,
               security,
               log);
        ordsMetadataLoader = metadataLoader;
    }

    /**
     * A constructor for use where the patterns and the secured state have been precomputed.
     */
    public OpenAPIModelGeneratorImpl(ResourceModulePatterns routes, JSONStreams json, Boolean secured, OrdsMetadataLoader metadataLoader) {
        super(routes, json, secured);
        ordsMetadataLoader = metadataLoader;
    }

    @Override
    public MetadataLoader getMetadataLoader() {
        return ordsMetadataLoader.get();
    }

    @Override
    protected void addStandardVersion(JSONWriter json) {
        json.property("openapi", "3.0.0");
    }

    @Override
    protected void addServerInformation(JSONWriter json,
                                        oracle.dbtools.rest.metadata.catalog.swagger.model.Module module,
                                        HttpServletRequest request) {
        json.propertyName("info");
        json.startObject();

        json.property("title", "ORDS generated API for " + module.name);
        json.property("version", "1.0.0");
        JSONUtilities.includeIfExists(json, "description", Text.escapeHtmlKeepMarkdown(module.comments));
        json.endObject();
        json.propertyName("servers");
        json.startArray();
        json.startObject();

        // The catalog segment and any trailing slash are dropped to get the API base; a request
        // URL ending in /ords/hr/open-api-catalog/ becomes one ending in /ords/hr. String.replace
        // removes every occurrence of the segment, not only the last.
        String uri = request.getRequestURL().toString();
        String url = uri.replace("/open-api-catalog","");

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        json.property("url", url);
        json.endObject();
        json.endArray();

    }

    @Override
    protected boolean shouldWriteProduces() {
        // OpenAPI 3 has no operation-level produces list; response media types are written inside
        // each response's content object by writeStatusContentStart.
        return false;
    }

    @Override
    protected void writeRequestBodyParameters(JSONWriter json,
                                              oracle.dbtools.rest.metadata.catalog.swagger.model.Module module,
                                              Handler handler,
                                              TreeSet<RawOracleType> definitions,
                                              List<Payload> payloads,
                                              TreeSet<Parameter> payload,
                                              PayLoadCounter payloadCounter,
                                              List<String> consumes) {

        // A requestBody is written only for non-GET handlers that have body parameters. When
        // shouldWritePayload holds, body parameters are gathered into a payload schema instead of
        // being listed one by one; a non-duality VIEW always takes that route, even for GET.
        boolean shouldWriteRequestBody = !"GET".equalsIgnoreCase(handler.method) && hasBodyParameters(handler);
        boolean shouldWritePayload = (module.autoRESTObjectType.equals("VIEW") && !module.isDuality) || shouldWriteRequestBody;

        // Everything below, including the payload name and requestBody, is produced only when the
        // handler declares parameters, so an AutoREST PATCH handler without parameters gets
        // neither.
        if (!handler.parameters.isEmpty()) {
            json.propertyName("parameters");
            json.startArray();
            List<Parameter> implicit = new ArrayList<>();
            Boolean hasImplicitBodyParams = false;
            Boolean hasExplicitBodyParams = false;
            Boolean hasURIParams = true;
            // Sorting pass: implicit parameters whose source type is not exactly "query" (a
            // case-sensitive check, unlike the later ones) are kept only when IN and body or URI.
            // Implicit "query" parameters and explicit ones go to the else branch, where only
            // access methods containing IN count. Explicit ones go into payload, implicit ones
            // into implicit, and the rest are dropped.
            for (Parameter param: handler.parameters.values()) {
                if (param.implicit && (!param.implicit || !param.sourceType.equals("query"))) {
                    if (param.implicit && param.accessMethod.contains("IN") && "body".equalsIgnoreCase(param.sourceType)) {
                        hasImplicitBodyParams = true;
                        implicit.add(param);

                    } else if (param.implicit && (param.accessMethod.contains("IN") && "URI".equalsIgnoreCase(param.sourceType))){
                        hasURIParams = true;
                        implicit.add(param);
                    }
                    continue;
                } else {
                    // Only include @in parameters
                    if (param.accessMethod.contains("IN")) {
                        if (param.implicit) {
                            hasImplicitBodyParams = true;
                            implicit.add(param);
                        } else {
                            hasExplicitBodyParams = true;

                            payload.add(param);
                            // Complex, non-cursor types are registered so their schemas are
                            // written under components and can be referenced by paramType.
                            if (!types.isSimpleType(param) && !types.isCursorType(param)) {
                                definitions.add(new RawOracleType(param.paramType, param));
                            }
                        }
                    }
                }
            }
            if (hasImplicitBodyParams || hasExplicitBodyParams || hasURIParams) {
                for (Parameter impl: implicit) {

                    // Only body, URI and query sources (any case) are written; other implicit
                    // sources are skipped entirely.
                    if (!(impl.sourceType.equalsIgnoreCase("body") || impl.sourceType.equalsIgnoreCase("uri") || impl.sourceType.equalsIgnoreCase("query"))) {
                        continue;
                    }

                    // When a payload schema is written, implicit body and query parameters move
                    // into it; URI parameters are always written here as individual parameters.
                    if ((shouldWritePayload && !impl.sourceType.equalsIgnoreCase("uri"))) {
                        payload.add(impl);
                        continue;
                    }

                    json.startObject();
                    String in = getOpenAPIIn(impl, handler);
                    json.property("name", impl.name);
                    json.property("in", in);

                    // OpenAPI requires path parameters to be marked as required.
                    if ("path".equals(in)) {
                        json.propertyName("required");
                        json.value(true);
                    }

                    json.propertyName("schema");
                    json.startObject();
                    json.property("type", "string");
                    JSONUtilities.includeIfExists(json, "pattern", impl.pattern);
                    json.endObject();

                    // The description comes from the parameter's own comments if present, else a
                    // sentence naming the primary keys for AutoREST modules that have them, else
                    // the literal "implicit".
                    if (impl.comments != null && impl.comments.length()  > 0) {
                        json.property("description", Text.escapeHtml(impl.comments));
                    } else if (module.isAutoREST && module.hasPrimaryKeys()) {
                        json.property("description", buildPrimaryKeysSentence(module));
                    } else {
                        json.property("description", "implicit");
                    }
                    json.endObject();
                }

                // Iterates payload in TreeSet order, which now also holds the implicit parameters
                // moved in above.
                for (Parameter expl: payload) {
                    if (expl.sourceType.equalsIgnoreCase("body") || expl.sourceType.equalsIgnoreCase("uri")) {

                        // Body and URI parameters are left out of the list when they are covered
                        // by the payload schema.
                        if (shouldWritePayload) {
                            continue;
                        } else if ((expl.accessMethod.equalsIgnoreCase("IN") && (expl.sourceType.equalsIgnoreCase("URI")))) {
                            json.startObject();
                            json.property("name", expl.name);
                            JSONUtilities.includeIfExists(json, "in", getOpenAPIIn(expl, handler));
                            json.propertyName("schema");
                            json.startObject();
                            {
                                JSONUtilities.includeIfExists(json, "type", getOpenAPIType(expl.paramType));
                                JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType));
                            }
                            json.endObject();

                            json.propertyName("required");
                            json.value(true);
                        } else if (types.isSimpleType(expl)) {
                            json.startObject();

                            json.property("name", expl.name);
                            JSONUtilities.includeIfExists(json, "in", getOpenAPIIn(expl, handler));
                            json.propertyName("schema");
                            json.startObject();
                            {
                                JSONUtilities.includeIfExists(json, "type", getOpenAPIType(expl.paramType));
                                JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType));
                            }
                            json.endObject();
                        } else {
                            // A complex type is written as an object keyed by the parameter name
                            // whose value holds a $ref to its registered schema.
                            json.startObject();
                            json.propertyName(expl.name);
                            json.startObject();
                            json.property("$ref", getDefinitionsPrefix() + expl.paramType);
                            json.endObject();
                        }
                        json.endObject();
                    } else {

                        // Parameters from other sources, such as headers, get a schema holding
                        // either the simple type and pattern or a $ref, plus their description.
                        json.startObject();
                        json.property("name", expl.name);
                        JSONUtilities.includeIfExists(json, "in", getOpenAPIIn(expl, handler));
                        json.propertyName("schema");

                        json.startObject();
                        {
                            if (types.isSimpleType(expl)) {
                                JSONUtilities.includeIfExists(json, "type", getOpenAPIType(expl.paramType));
                                JSONUtilities.includeIfExists(json, "pattern", types.getSimpleTypePattern(expl.paramType));
                            } else {
                                json.property("$ref", getDefinitionsPrefix() + expl.paramType);
                            }
                        }
                        json.endObject();
                        JSONUtilities.includeIfExists(json, "description", Text.escapeHtmlKeepMarkdown(expl.comments));
                        json.endObject();
                    }
                }
            }

            json.endArray();
            boolean isPatch = "PATCH".equalsIgnoreCase(handler.method);
            // Marks a PATCH handler backed by a patch-filter (query by example) action, whose
            // payload is cut down to body parameters below.
            boolean isPatchQBE = "object/action;type=patch_filter".equals(handler.sourceType);

            if ((shouldWritePayload && !handler.parameters.isEmpty()) || (module.isAutoREST && isPatch)) {
                // Name example with prefix EMP: a non-duality batch load gives EMP_BATCHLOAD,
                // otherwise EMP_ITEM, and once payloadId exceeds 1 a suffix such as EMP_ITEM_2 is
                // added. Duality modules never get the suffix.
                StringBuilder payloadName = new StringBuilder(module.getPayloadPrefix());
                payloadName.append("_");

                boolean isBatchLoad = "object/action;type=batch".contentEquals(handler.sourceType);

                if (isBatchLoad && !module.isDuality) {
                    payloadName.append("BATCHLOAD");
                } else {
                    payloadName.append("ITEM");
                }

                /*
                 * Payloads that are different must have unique names.
                 */
                if (payloadCounter.payloadId > 1 && !module.isDuality) {
                    payloadName.append("_");
                    payloadName.append(payloadCounter.payloadId);
                }
                Payload candidate;
                if ((isPatch && isPatchQBE) || shouldWritePayload) {
                    // Keeps only BODY-sourced parameters (any case) in the schema, collected into
                    // a new TreeSet so payload itself is not changed.
                    TreeSet<Parameter> filteredPayload = payload.stream()
                            .filter(parameter -> parameter.sourceType.equalsIgnoreCase("BODY"))
                            .collect(Collectors.toCollection(() -> new TreeSet<>()));
                    candidate = new Payload(handler, filteredPayload, payloadName.toString());
                } else {
                    candidate = new Payload(handler, payload, payloadName.toString());
                }

                // Membership uses Payload equality; reusing the stored instance makes the $ref
                // below point at the name of the first equal schema.
                if (payloads.contains(candidate)) {
                    /*
                     * If a payload of the same schema already exists, reuse it.
                     */
                    int index = payloads.indexOf(candidate);
                    candidate = payloads.get(index);
                } else if (!isBatchLoad){
                    /*
                     * If it does not exist then add it to the list of payloads to output as a component schema.
                     * Batch load payloads are written inline.
                     */
                    payloads.add(candidate);
                    // Incrementing after each new schema gives the next distinct payload the next
                    // numeric suffix.
                    payloadCounter.increment();
                }

                if (shouldWriteRequestBody) {
                    json.propertyName("requestBody");
                    json.startObject();
                    json.propertyName("content");
                    json.startObject();
                    if (!isBatchLoad) {
                        // PATCH bodies use the handler's allowed media type as the content key;
                        // other methods use application/json.
                        if (isPatch) {
                            json.propertyName(handler.mimesAllowed);
                        } else {
                            json.propertyName("application/json");
                        }
                        json.startObject();
                        json.propertyName("schema");
                        json.startObject();
                        json.property("$ref", getDefinitionsPrefix() + candidate.name);
                        json.endObject();
                        json.endObject();
                    } else {
                        // Batch load handles consumes.
                        for (String mime : consumes) {
                            json.propertyName(mime);
                            json.startObject();
                            json.propertyName("schema");
                            json.startObject();
                            boolean isItemArrayType = "application/json".equals(mime);
                            // For duality modules, application/json takes an array of item
                            // references and other types get only a description; non-duality batch
                            // loads leave the schema object empty.
                            if(module.isDuality && isItemArrayType) {
                                // Array of items
                                json.property("type", "array");
                                json.propertyName("items");
                                json.startObject();
                                json.property("$ref", getDefinitionsPrefix() + candidate.name);
                                json.endObject();
                            } else if (module.isDuality && !isItemArrayType) {
                                // JSON Items separated by new line
                                json.property("description", "JSON items separated by new lines.");
                            }
                            json.endObject();
                            json.endObject();
                        }
                    }
                    json.endObject();
                    json.endObject();
                }
            }
        }
    }

    @Override
    protected void writeDefinitions(JSONWriter json,
                                    Set<RawOracleType> rawOracleTypes,
                                    List<Payload> payloads,
                                    List<String> consumes,
                                    String payloadSchema,
                                    List<Parameter> primaryKeys,
                                    String payloadSchemaName) {
        // Components are omitted only when the base class reports no definitions to write and no
        // endpoint is secured, since security schemes also live under components.
        if (skipDefinitions(rawOracleTypes, payloads) && !containsSecuredEndpoints) {
            return;
        }

        // Security schemes, then schemas, then bodies are written inside the one components
        // object, so this order fixes their order in the output.
        json.propertyName("components");
        json.startObject();
        {
            writeSecurityDefinitions(json);
            json.propertyName("schemas");
            json.startObject();
            {
                writeDefinitionsAndPayloads(json, rawOracleTypes, payloads, payloadSchema, primaryKeys, payloadSchemaName);
            }
            json.endObject();
            writeBodies(json, payloads, consumes);
        }
        json.endObject();
    }

    @Override
    protected void writeSecurityDefinitions(JSONWriter json) {
        // Schemes are declared only when some endpoint is secured.
        if (!containsSecuredEndpoints) {
            return;
        }
        json.propertyName("securitySchemes");
        json.startObject();

        // Basic Auth
        // ----------
        json.propertyName("BasicAuth");
        json.startObject();
        json.property("type", "http");
        json.property("scheme", "basic");
        json.endObject();

        // Bearer Token
        // ------------
        json.propertyName("BearerAuth");
        json.startObject();
        json.property("type", "http");
        json.property("scheme", "bearer");
        json.endObject();

        // OAuth2
        // ------
        json.propertyName("OAuth2");
        // The authorization and token URLs come from inherited fields; each flow lists no scopes,
        // written as an empty object.
        json.startObject();
        {
            // Type property
            json.property("type", "oauth2");

            // Flows
            json.propertyName("flows");
            json.startObject();
            {
                // Implicit Flow (for browser-based apps)
                json.propertyName("implicit");
                json.startObject();
                json.property("authorizationUrl", authorizationURL);
                json.propertyName("scopes");
                json.startObject();
                json.endObject();
                json.endObject();

                // Authorization Code Flow (for server-based apps)
                json.propertyName("authorizationCode");
                json.startObject();
                json.property("authorizationUrl", authorizationURL);
                json.property("tokenUrl", tokenURL);
                json.propertyName("scopes");
                json.startObject();
                json.endObject();
                json.endObject();

                // Client Credentials Flow (for machine-to-machine communication)
                json.propertyName("clientCredentials");
                json.startObject();
                json.property("tokenUrl", tokenURL);
                json.propertyName("scopes");
                json.startObject();
                json.endObject();
                json.endObject();
            }
            json.endObject();
        }
        json.endObject();

        json.endObject();
    }

    @Override
    protected String getDefinitionsPrefix() {
        // Joined with a schema name to form $ref values, for example
        // #/components/schemas/EMP_ITEM.
        return "#/components/schemas/";
    }

    /**
     * Left empty because request media types are written under requestBody content in
     * writeRequestBodyParameters.
     */
    @Override
    protected void writeConsumes(JSONWriter json, List<String> consumes) {
    }

    @Override
    protected void setResponseContentType(HttpServletResponse response) {
        response.setContentType(ContentTypes.OPEN_API_V3_JSON.mediaType());
    }

    @Override
    public boolean canTransformRequest(HttpServletRequest request) {
        // Either the OpenAPI v3 or the generic OpenAPI JSON media type in the request selects this
        // generator.
        return super.isAccepted(request, ContentTypes.OPEN_API_V3_JSON.toString()) || super.isAccepted(request, ContentTypes.OPEN_API_JSON.toString());
    }

    @Override
    protected void writeStatusContentEnd(JSONWriter json){
        // Closes the media-type object and then the content object opened by
        // writeStatusContentStart; the two must be called as a pair around the response schema.
        json.endObject();
        json.endObject();
    }

    @Override
    protected void writeStatusContentStart(JSONWriter json) {
        // Leaves the application/json object open so the caller can write the response schema
        // inside it.
        json.propertyName("content");
        json.startObject();
        json.propertyName("application/json");
        json.startObject();
    }

    @Override
    protected void writeSecurityReferences(JSONWriter json) {
        // Each scheme sits in its own object in the security array, which OpenAPI reads as
        // alternatives, so any one of them satisfies the requirement; the empty arrays mean no
        // scopes are required.
        json.propertyName("security");
        json.startArray();
        {
            json.startObject();
            {
                json.propertyName("BasicAuth");
                json.startArray();
                json.endArray();
            }
            json.endObject();

            json.startObject();
            {
                json.propertyName("BearerAuth");
                json.startArray();
                json.endArray();
            }
            json.endObject();

            json.startObject();
            {
                json.propertyName("OAuth2");
                json.startArray();
                json.endArray();
            }
            json.endObject();
        }
        json.endArray();

    }
}
