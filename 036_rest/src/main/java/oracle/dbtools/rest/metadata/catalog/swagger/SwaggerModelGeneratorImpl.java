/*
 * Generates the Swagger 2.0 form of a module description. It plugs into SwaggerModelGeneratorBase
 * through four overrides: services come from the ORDS metadata loader, the response is typed as
 * Open API v2 JSON, requests are accepted only when they ask for that type, and security schemes
 * are written in the Swagger 2.0 securityDefinitions layout. SwaggerCatalogServlet checks
 * canTransformRequest to choose between this generator and the OpenAPI 3.0 one.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.metadata.catalog.swagger.types.ORDSTypes;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

@Provides(SwaggerModelGenerator.class)
public class SwaggerModelGeneratorImpl extends SwaggerModelGeneratorBase implements SwaggerModelGenerator {

  /**
   * Only the injected constructor sets this loader, and getMetadataLoader reads through it.
   */
  private OrdsMetadataLoader ordsMetadataLoader;
  
  @Inject
  public SwaggerModelGeneratorImpl(@Named("ords") Connection conn, 
          JDBCStatements jdbc, 
          Statements stmts, 
          JSONStreams json, 
          ResourceModulePatterns routes, 
          BindExtractor bindExtractor,     
          SQLParameters sqlParams,     
          ORDSTypes types, 
          SecurityChecker security, 
          Log log,
          OrdsMetadataLoader ordsMetadataLoader) {
          super(conn, jdbc, stmts, json, routes, bindExtractor, sqlParams, types, security, log);
          this.ordsMetadataLoader = ordsMetadataLoader;
  }
  
  /**
   * Forwards the routes, JSON streams and secured flag straight to the base class, without a
   * database connection or metadata loader.
   */
  public SwaggerModelGeneratorImpl(ResourceModulePatterns routes, 
                               JSONStreams json,
                               Boolean secured) {
    super(routes, json, secured);
  }
  
  @Override
  public MetadataLoader getMetadataLoader() {
    // A fresh get() on each call, so the current loaded metadata is returned rather than a copy
    // held here.
    return ordsMetadataLoader.get();
  }


  @Override
  protected void setResponseContentType(HttpServletResponse response) {
    response.setContentType(ContentTypes.OPEN_API_V2_JSON.toString());
  }

  @Override
  public boolean canTransformRequest(HttpServletRequest request) {
    // Decides whether the servlet routes a request here: true when the request accepts the Open
    // API v2 JSON type.
    return super.isAccepted(request, ContentTypes.OPEN_API_V2_JSON.toString());
  }

  @Override
  protected void writeSecurityDefinitions(JSONWriter json) {
    // The base class sets containsSecuredEndpoints. When it is false, the whole
    // securityDefinitions block is left out of the document.
    if (! containsSecuredEndpoints)
      return;
    
    // The writer streams its output, so every startObject below must be matched by an endObject in
    // this exact order, or the JSON is malformed.
    json.propertyName("securityDefinitions");
    json.startObject();
    
    json.propertyName("BasicAuth");
    json.startObject();
      json.property("type", "basic");
    json.endObject();
    
    // The Swagger 2.0 flow names used here are implicit, accessCode and application. Only the
    // implicit and accessCode flows carry authorizationUrl, and only the accessCode and
    // application flows carry tokenUrl.
    json.propertyName("OAuth2Implicit");
    json.startObject();
      json.property("type", "oauth2");
      json.property("flow", "implicit");
      json.property("authorizationUrl", authorizationURL);
      json.propertyName("scopes");
      // Scopes are written as an empty object, so no scopes are declared for any OAuth2 scheme.
      json.startObject();
      json.endObject();
    json.endObject();
    
    json.propertyName("OAuth2Code");
    json.startObject();
      json.property("type", "oauth2");
      json.property("flow", "accessCode");
      json.property("authorizationUrl", authorizationURL);
      json.property("tokenUrl", tokenURL);
      json.propertyName("scopes");
      json.startObject();
      json.endObject();
    json.endObject();

    json.propertyName("OAuth2ClientCredentials");
    json.startObject();
      json.property("type", "oauth2");
      json.property("flow", "application");
      json.property("tokenUrl", tokenURL);
      json.propertyName("scopes");
      json.startObject();
      json.endObject();
    json.endObject();
    
    // Closes the securityDefinitions object opened at the start of this method.
    json.endObject();
  }
}
