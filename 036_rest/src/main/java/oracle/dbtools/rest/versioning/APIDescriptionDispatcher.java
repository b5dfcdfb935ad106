/*
 * Serves JSON descriptions of versioned REST APIs: the version list at an API's base path, the
 * links for one version, its metadata catalog, its OpenAPI metadata documents loaded from the
 * classpath, and lists of GET child routes below a path. canDispatch and doGet both rely on one
 * APIDescriptionChooser, which resolves the API and version and decides which handler applies to a
 * request URI. Callers with no remote user are narrowed: non-version paths must end in latest/ or
 * stable/, the version list stops at the first active version and labels it "latest", and OpenAPI
 * documents report "latest" as their version. The handlers share one ObjectMapper that writes link
 * sets into the generator doGet opens and parses OpenAPI documents.
 */
package oracle.dbtools.rest.versioning;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.exc.StreamWriteException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.MethodMetaData;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternsProvider;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.http.versioning.APIVersionLifecycle;
import oracle.dbtools.http.versioning.MetadataDocument;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.NotAuthorizedException;

@Provides(DispatchableServlet.class)
public class APIDescriptionDispatcher extends DispatchableServletBase {

  /**
   * Built once from the APIs' base path map and used for the dispatch score as well as for every
   * routing test in doGet.
   */
  private final APIDescriptionChooser chooser;
  /**
   * Shared by all handlers; writes HyperlinkSets into an open JsonGenerator and reads OpenAPI
   * documents into editable maps.
   */
  private final ObjectMapper jsonMapper;

  private static final long serialVersionUID = 2831586211682065722L;

  @Inject
  public APIDescriptionDispatcher(final DispatchableServletDependencies deps,  final APIDescriptions apiDescriptions) {
    super(deps);
    chooser = new APIDescriptionChooser(apiDescriptions.basePathMap());
    jsonMapper = new ObjectMapper();
  }

  /**
   * Returns the chooser's score unchanged, so this servlet is only picked for requests the chooser
   * claims.
   */
  @Override
  public DispatchScore canDispatch(final ServletRequest request) {
    // Make sure the API exists and handles the request
    DispatchScore chosen =  chooser.canDispatch(request);

    return chosen;
  }

  /**
   * Resolves the API, request URI and version first, checks access, then runs at most one handler;
   * if no test below matches, no body is written.
   */
  @Override public void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
    JsonFactory jsonFactory = new JsonFactory();
    final APIDescription api = chooser.getAPI(req);
    final UriRequest uri = UriRequest.uriRequest(req);
    final APIVersion ver = chooser.getAPIVersion(api, req);
    // The access check runs before the writer is obtained, so an unauthenticated request for a
    // specific version fails with 401 before any output.
    if (null != ver && req.getRemoteUser() == null) {
      String versionURIAsString = api.versionURI(uri).toString();
      // Only the version URI's ending is tested: one ending in latest/ passes, one ending in v1/
      // goes on to the 401.
      if (!(versionURIAsString.endsWith("latest/") ||versionURIAsString.endsWith("stable/"))) {
        // The constraint from the base class supplies both the reason name and the challenges sent
        // back with the 401.
        AuthorizationConstraint authConstraint = getConstraint(req);
        throw new UnauthorizedException(new NotAuthorizedException(authConstraint.name()), authConstraint.challenges());


      }
    }
    PrintWriter out = resp.getWriter();
    // Closing the generator flushes its JSON; by Jackson's default settings it also closes the
    // response writer it wraps.
    try (JsonGenerator json = jsonFactory.createGenerator(out)) {
      // The exact base path is tested before the version branches, so version handlers only see
      // deeper URIs.
      if (uri.getURI().equals(api.basePathURI(uri))) {
        // TODO: do we need base path route
        if (req.getRemoteUser() != null) {
          doGetVersions(resp, json, api, uri, true);
        } else {
          doGetVersions(resp, json, api, uri, false);
        }
     } else if (null != ver) {
        // if it's a descriptor method
        if (chooser.isGetVersionRequest(api, uri, ver)) {
          doGetVersion(resp, json, api, uri, ver);
        } else if (chooser.isGetMetadataCatalogRequest(api, uri, ver)) {
          doGetMetadataCatalog(resp, json, api, uri, ver);
        } else if (chooser.isGetMetadataDocumentRequest(api, uri, ver)) {
          if (req.getRemoteUser() != null) {
            doGetMetadataDocument(resp, json, api, uri, ver, true);
          } else {
            doGetMetadataDocument(resp, json, api, uri, ver, false);
          }
        }  else if (chooser.isAutoAncestorRequest(api, uri, ver)) {
          doGetAutoAncestor(resp, json, api, uri, ver);
        }
      }
    }
  }
  
  /**
   * Writes an "items" array with one self link per child route, then the request's own self link
   * and a describedby link to the version's metadata catalog; IOExceptions become
   * InternalServerException.
   */
  private void doGetAutoAncestor(final HttpServletResponse resp, final JsonGenerator json, final APIDescription api, final UriRequest uri, final APIVersion ver) {
    
    try {
      resp.setContentType(ContentTypes.JSON.mediaType());
      json.writeStartObject();

      // Write a collection of descendant routes, according to their actual implementation.
      json.writeArrayFieldStart("items");
      for (final String route : childRoutes(api.routes(), uri)) {
        json.writeStartObject();
        
        final HyperlinkSet.Builder links = Hyperlinks.setBuilder();
        // Child routes are relative strings, so each one is resolved against the context path URI
        // to form an absolute link.
        final URI href = uri.getContextPathURI().resolve(route);
        links.add("self", href);
        jsonMapper.writeValue(json, links.build());
        json.writeEndObject();
      }
      json.writeEndArray();
      
      final HyperlinkSet.Builder links = Hyperlinks.setBuilder();
      links.add("self", uri.getURI());

      links.add("describedby", api.metadataCatalogURI(uri));
      jsonMapper.writeValue(json, links.build());
      json.writeEndObject();
    } catch (final IOException e) {
      throw new InternalServerException(e);
    }
  }
  
  /**
   * Collects, for GET-capable routes whose pattern text starts with the request pattern, the path
   * one level below the request by trimming tokens from the route's end. Example with request
   * tokens R1 R2 and child R1 R2 C1 S C2, where S is a separator: five tokens end in a
   * non-separator but are not three long, so one is dropped; four tokens end in S and equal two
   * plus two, so R1 R2 C1 S is added and two tokens are dropped, ending the loop.
   */
  private Set<String> childRoutes(final Map<RoutePattern, PathTemplateMetaData> routes, final UriRequest uri) {
    // A TreeSet removes duplicates reached from different routes and returns them in sorted order.
    final Set<String> childRoutes = new TreeSet<>();
    // The request's raw path info is parsed with the same pattern provider, so its tokens compare
    // directly with route tokens.
    final RoutePattern requestPattern = RoutePatternsProvider.getInstance().routePattern(uri.getRawPathInfo());
    final List<PathToken> requestTokens = new ArrayList<>();
    for (final PathToken token : requestPattern.tokens()) {
      requestTokens.add(token);
    }
    
    final String requestPatternString = requestPattern.toString();
    for (final RoutePattern child : routes.keySet()) {
      boolean hasGETMethod = false;
      // A route counts only if at least one of its methods matches GET.
      for (final MethodMetaData method : routes.get(child).methods()) {
        if (method.matches(HttpMethod.GET)) {
          hasGETMethod = true;
          break;
        }
      }
      if (hasGETMethod) {
        final String childPatternString = child.toString();
        // A plain text prefix test; routes outside the request path are skipped before any token
        // work.
        if (childPatternString.startsWith(requestPatternString)) {
          final List<PathToken> childTokens = new ArrayList<>();
          for (final PathToken token : child.tokens()) {
            childTokens.add(token);
          }
          
          // Don't consider routes that end in a '{parameter}' token.
          if (childTokens.size() > 0 && childTokens.get(childTokens.size() - 1).type() == PathToken.Type.PARAMETER) {
            continue;
          }
         
          // Each pass removes at least one token, so the loop always ends at the request's token
          // count.
          while (childTokens.size() > requestTokens.size()) {
            final StringBuilder childTokenSB = new StringBuilder();
            for (final PathToken token : childTokens) {
              childTokenSB.append(token.toString());
            }
            
            // Add all routes with one extra token and routes having a separator and the last token.
            final PathToken lastChildToken = childTokens.get(childTokens.size() - 1);
            if (lastChildToken.type() != PathToken.Type.SEPARATOR && childTokens.size() == requestTokens.size() + 1) {
              childRoutes.add(childTokenSB.toString());
            } else if (lastChildToken.type() == PathToken.Type.SEPARATOR && childTokens.size() == requestTokens.size() + 2) {
              childRoutes.add(childTokenSB.toString());
              childTokens.remove(childTokens.size() - 1);
            }
            childTokens.remove(childTokens.size() - 1);
          }
        }
      }
    }
    return childRoutes;
  }

  /**
   * Lists every metadata document of the version with its name and a canonical link carrying its
   * media type, followed by self and describes links.
   */
  private void doGetMetadataCatalog(final HttpServletResponse resp, final JsonGenerator json, final APIDescription api, final UriRequest uri, final APIVersion ver) {
    try {
      
      resp.setContentType(ContentTypes.JSON.mediaType());
      json.writeStartObject();

      json.writeArrayFieldStart("items");
      for (final MetadataDocument metadataDocument : api.metadataDocuments(ver)) {
        json.writeStartObject();
        
        json.writeStringField("name", metadataDocument.name());
        final HyperlinkSet.Builder links = Hyperlinks.setBuilder();
        final URI href = api.metadataDocumentURI(uri, metadataDocument);
        links.add(Hyperlinks.linkBuilder("canonical", href).mediaType(metadataDocument.mediaType()).build());
        jsonMapper.writeValue(json, links.build());
        json.writeEndObject();
      }
      json.writeEndArray();
      
      final HyperlinkSet.Builder links = Hyperlinks.setBuilder();
      links.add("self", api.metadataCatalogURI(uri));
      links.add("describes", api.versionURI(uri));
      jsonMapper.writeValue(json, links.build());
      json.writeEndObject();
    } catch (final IOException e) {
      throw new InternalServerException(e);
    }
  }
  
  /**
   * Finds the document whose URI equals the request URI and answers 404 if none matches or its
   * classpath resource is missing; a body is only written for OpenAPI v3 JSON documents.
   */
  private void doGetMetadataDocument(final HttpServletResponse resp, final JsonGenerator json, final APIDescription api, final UriRequest uri, final APIVersion ver, boolean isAuthenticated) throws IOException {

    MetadataDocument metadataDocument = null;
    for (final MetadataDocument md : api.metadataDocuments(ver)) {
      if (uri.getURI().equals(api.metadataDocumentURI(uri, md))) {
        metadataDocument = md;
        break;
      }
    }
    
    if (null == metadataDocument) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      
      return;
    }
    
    // The resource path comes from the document and is loaded through this class's own class
    // loader; try-with-resources closes the stream on every path.
    try (final InputStream metadataInputStream = getClass().getClassLoader().getResourceAsStream(metadataDocument.path())) {
      if (null == metadataInputStream) {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        
        return;
      }
      
      // Transfer Open API documents
      if (ContentType.contentType(metadataDocument.mediaType()).mediaType().equals(ContentTypes.OPEN_API_V3_JSON.mediaType())) {
        resp.setContentType(metadataDocument.mediaType());

        // Jackson reads JSON objects as LinkedHashMap and arrays as ArrayList by default, which is
        // what the casts below rely on.
        Map<String, Object> jsonMap = jsonMapper.readValue(metadataInputStream, new TypeReference<Map<String, Object>>(){});

        
        // update version info
        if (jsonMap.containsKey("info")) {
          Map<String, Object> infoObject = (Map<String, Object>) jsonMap.get("info");
          // Authenticated callers see the real version number; others see "latest", matching the
          // version list.
          infoObject.put("version", (isAuthenticated ? ver.versionNumber() : "latest"));
        }
        
        // update server url
        if (jsonMap.containsKey("servers")) {
          ArrayList<LinkedHashMap> servers = (ArrayList<LinkedHashMap>) jsonMap.get("servers");
          if (!servers.isEmpty()) {
            // Only the first server entry is rewritten; any further entries keep their values.
            LinkedHashMap<String, String> serverObject = (LinkedHashMap<String, String>) servers.get(0);
            
            // The server URL becomes this version's URI with one trailing slash removed, so a URI
            // ending in v1/ yields one ending in v1.
            String serverURL =  api.versionURI(uri).toString().trim();
            // remove trailing slash if any
            serverObject.put("url", (serverURL.endsWith("/") ? serverURL.substring(0, serverURL.length() - 1) : serverURL));
          }
        }
        
        // update OAuth2 securitySchemes URLs if any
        generateSecuritySchemesURLs(uri, jsonMap);
        
        PrintWriter out = resp.getWriter();
        // The edited document is written straight to the response writer, not through the
        // generator that doGet opened.
        jsonMapper.writeValue(out, jsonMap);
        
      }
      
    } catch (final IOException e) {
      throw new InternalServerException(e);
    }
  }
  
  
  /**
   * Walks components, securitySchemes, OAuth2 and flows in turn and returns at the first missing
   * level; authorizationUrl and tokenUrl entries found in the implicit, authorizationCode and
   * clientCredentials flows are prefixed with the context path.
   */
  private void generateSecuritySchemesURLs(UriRequest uri, Map<String, Object> jsonMap) {
    if (!jsonMap.containsKey("components")) {
      return;
    }
    Map<String, Object> componentsObject = (Map<String, Object>) jsonMap.get("components");
    
    if (!componentsObject.containsKey("securitySchemes")) {
      return;
    }
    Map<String, Object> securitySchemesObject = (Map<String, Object>) componentsObject.get("securitySchemes");
    
    if (!securitySchemesObject.containsKey("OAuth2")) {
      return;
    }
    Map<String, Object> oauthObject = (Map<String, Object>) securitySchemesObject.get("OAuth2");
    
    if (!oauthObject.containsKey("flows")) {
      return;
    }
    
    String basePathURL = uri.getContextPathURI().toString().trim();
    // remove trailing slash if any
    String trimmedBasePathURL = (basePathURL.endsWith("/") ? basePathURL.substring(0, basePathURL.length() - 1) : basePathURL);
    
    Map<String, Object> flowsObject = (Map<String, Object>) oauthObject.get("flows");
    if (flowsObject.containsKey("implicit")) {
      Map<String, Object> implicitObject = (Map<String, Object>) flowsObject.get("implicit");
      updateOAuth2FlowURL(implicitObject, trimmedBasePathURL, "authorizationUrl");
    }
    
    if (flowsObject.containsKey("authorizationCode")) {
      Map<String, Object> authCodeObject = (Map<String, Object>) flowsObject.get("authorizationCode");
      updateOAuth2FlowURL(authCodeObject, trimmedBasePathURL, "authorizationUrl");
      updateOAuth2FlowURL(authCodeObject, trimmedBasePathURL, "tokenUrl");
    }
    
    if (flowsObject.containsKey("clientCredentials")) {
      Map<String, Object> clientCredentialsObject = (Map<String, Object>) flowsObject.get("clientCredentials");
      updateOAuth2FlowURL(clientCredentialsObject, trimmedBasePathURL, "tokenUrl");
    }
  }
  
  /**
   * Prepends the base path to the named property when present; an absent property leaves the flow
   * unchanged. Example: base ending in ords plus "/oauth/token" gives a value ending in
   * ords/oauth/token.
   */
  private void updateOAuth2FlowURL(Map<String, Object> authenticationFlowObject, String basePathURL, String UrlProperty) {
    if (authenticationFlowObject.containsKey(UrlProperty)) {
      
      String autorizationUrl = (String) authenticationFlowObject.get(UrlProperty);
      
      authenticationFlowObject.put(UrlProperty, (basePathURL + autorizationUrl));
      
    }

  }
  
  /**
   * Writes only two links for one version: self pointing at the version URI and describedby
   * pointing at its metadata catalog.
   */
  private void doGetVersion(final HttpServletResponse resp, final JsonGenerator json, final APIDescription api, final UriRequest uri, final APIVersion ver) {
    try {
      resp.setContentType(ContentTypes.JSON.mediaType());
      json.writeStartObject();
      final HyperlinkSet.Builder links = Hyperlinks.setBuilder();
      links.add("self", api.versionURI(uri));
     
      links.add("describedby", api.metadataCatalogURI(uri));
      jsonMapper.writeValue(json, links.build());
      json.writeEndObject();
    } catch (final IOException e) {
      throw new InternalServerException(e);
    }
  }

  /**
   * Writes an "items" array of version entries followed by self and current links; isAuthenticated
   * decides how many versions appear and whether they are named by number or as latest.
   */
  private void doGetVersions(final HttpServletResponse resp, final JsonGenerator json, final APIDescription api, final UriRequest uri, boolean isAuthenticated) {
    try {
      resp.setContentType(ContentTypes.JSON.mediaType());
      json.writeStartObject();
      json.writeFieldName("items");
      json.writeStartArray();
      
      for (final APIVersion ver : api.versions()) {
        // For anonymous callers the order of api.versions() matters: versions before the first
        // active one are listed in full, the active one is written as latest, and the rest are not
        // listed.
        if (!isAuthenticated && ver.lifecycle().equals(APIVersionLifecycle.ACTIVE)) {
          writeVersionItem(json, api, uri, ver, true);
          break;
        } else {
          writeVersionItem(json, api, uri, ver, false);
        }
      }
      json.writeEndArray();

      final HyperlinkSet.Builder links = Hyperlinks.setBuilder();
      links.add("self", uri.getBaseURI());
      // Authenticated callers get the real URI of the latest version; others get latest/ resolved
      // against the request location.
      links.add("current", isAuthenticated ? api.versionURI(uri, api.latest()) : URI.create(uri.resolveLocation("latest/")) );
    
      jsonMapper.writeValue(json, links.build());
      json.writeEndObject();
    } catch (final IOException e) {
      throw new InternalServerException(e);
    }
  }

  /**
   * Writes one version object: its number or "latest", either isLatest for an active version or a
   * deprecated lifecycle with its termination date, a catalog link, and unless asLatestOnly the
   * canonical, predecessor and successor links.
   */
  protected void writeVersionItem(JsonGenerator json, final APIDescription api, final UriRequest uri, final APIVersion ver, boolean asLatestOnly) throws IOException, StreamWriteException, DatabindException {
    json.writeStartObject();
    json.writeStringField("version", (asLatestOnly ? "latest" : ver.versionNumber()));
    if (ver.lifecycle().equals(APIVersionLifecycle.ACTIVE)) {
      json.writeBooleanField("isLatest", true);
    } else {
      json.writeStringField("lifecycle", "deprecated");
      json.writeStringField("terminationDate", ver.terminationDate().toString());
    }

    URI versionURI = asLatestOnly ? URI.create(uri.resolveLocation("latest/")) : api.versionURI(uri, ver);
    
    json.writeFieldName("catalog");
    json.writeStartObject();
    final HyperlinkSet.Builder catalogLinks = Hyperlinks.setBuilder();
    // URI.resolve appends to a URI ending in a slash, so a version URI ending in v2/ gives one
    // ending in v2/metadata-catalog/.
    catalogLinks.add("canonical", versionURI.resolve("metadata-catalog/"));
    jsonMapper.writeValue(json, catalogLinks.build());
    json.writeEndObject();
    
    // Entries written as latest omit canonical and neighbour links, so no numbered version URI is
    // exposed to anonymous callers.
    if (!asLatestOnly) {
      final HyperlinkSet.Builder versionLinks = Hyperlinks.setBuilder();
      versionLinks.add("canonical", versionURI);
    
      // A neighbour link is added only when the neighbour exists and the API returns a URI for it.
      if (null != ver.previous()) {
        URI prev = api.versionURI(uri, ver.previous());
        if (null != prev) {
          versionLinks.add("predecessor-version", prev);
        }
      }

      if (null != ver.next()) {
        URI next = api.versionURI(uri, ver.next());
        if (null != next) {
          versionLinks.add("successor-version", next);
        }
      }
    
      jsonMapper.writeValue(json, versionLinks.build());      
    }

    json.writeEndObject();
  }
}
