/*
 * Serves single catalog entries under /metadata-catalog/ by matching the requested path against
 * the services the metadata loader returns for that path. Object-backed services get a cached JSON
 * column description from MetadataCatalogCache, and other services are rendered as one item by a
 * JDBCItemResource. Service carries the match result, and MetadataCatalogCache reads its
 * package-visible fields. A path that matches no service yields a not-found error.
 */
package oracle.dbtools.rest.metadata.catalog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

@Provides
@Dispatches(value = @PathTemplate("/metadata-catalog/:path*"))
public class MetadataCatalogItemsServlet extends HttpServlet {

  private final Connection conn;
  private final JDBCItemResource item;
  private final JDBCStatements jdbc;
  private final JSONStreams json;
  private final CatalogHyperlinks links = new CatalogHyperlinks();
  private final Statement object;
  private final PathTemplates paths;
  private final ResourceModulePatterns routes;
  private final MetadataCatalogCache catalogCache;
  private final OrdsMetadataLoader metadataLoader;
  /**
   * Lists column name, data type and the count of primary-key constraints each column belongs to,
   * for the table named by :table_name. Rows appear only if that table is a parsing_object among
   * the enabled objects, and order by column_id fixes the member order.
   */
  private static final String OBJECT = "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ t.column_name, t.data_type, (SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ count(*) FROM user_cons_columns cc, user_constraints c WHERE c.constraint_type = 'P' AND cc.table_name = t.table_name AND cc.column_name = t.column_name AND c.constraint_name = cc.constraint_name) is_pk_field FROM user_tab_columns t, ORDS_METADATA.user_ords_enabled_objects o WHERE t.table_name = o.parsing_object AND t.table_name = :table_name order by t.column_id";
  

  @Inject
  public MetadataCatalogItemsServlet(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts, ResourceModulePatterns routes, PathTemplates paths, JDBCCollectionResources resources, JSONStreams json,MetadataCatalogCache catalogCache,OrdsMetadataLoader metadataLoader) {
    this.conn = conn;
    this.jdbc = jdbc;
    this.object = stmts.query() //
      .append(OBJECT) //
      .parameter("table_name", String.class) //
      .build();
    this.routes = routes;
    this.paths = paths;

    // Built once, with the catalog root as the parent link and a ConcreteResource filter over the
    // module routes.
    this.item = resources.item() //
      .itemFilter(new ConcreteResource(routes)) //
      .parent(links.metadataCatalog()) //
      .build();
    this.json = json;
    this.catalogCache = catalogCache;
    this.metadataLoader = metadataLoader;
  }


  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // The :path* remainder is compared with route patterns only after a leading slash is added, so
    // a request for /metadata-catalog/hr/emp/ looks up /hr/emp/.
    final String path = "/" + paths.matchedTemplate(request).parameters().get("path");
    final Service service = service(path);
    if (service == null) {
      throw new NotFoundException();
    }

    // Both object types share one handler because the cached document already distinguishes item
    // from collection. MODULE, the only remaining type, is rendered as a module.
    switch (service.type) {
    case OBJECT_ITEM:
    case OBJECT_COLLECTION:
      object(request, response, service);
      break;
    default:
      module(request, response, service);
    }

  }

  private void module(HttpServletRequest request, HttpServletResponse response, Service service) throws IOException {

    // Wraps the single matched service as a one-row result set exposing base_path and pattern for
    // the item renderer.
    final ResultSet rs = new ServiceResultSet(List.of(service.service), conn, List.of("base_path", "pattern"));
    response.setContentType(ContentTypes.JSON.mediaType());
    this.item.generate(request, response, rs);
  }

  private void object(HttpServletRequest request, HttpServletResponse response, Service service) throws IOException {
    // The request object is the cache key as well as the carrier of everything the loader needs on
    // a miss.
    MetadataCatalogRequest catalogRequestEntity = new MetadataCatalogRequest(request, object, service, jdbc, conn, links, json);
    try {
      final String JSON_METADATA = catalogCache.getObjectMetadata(catalogRequestEntity);
      response.setContentType(ContentTypes.JSON.mediaType());
      response.getWriter().append(JSON_METADATA);
      response.flushBuffer();
    }
    catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    }
  }

  private Service service(String path) {
    final List<MetadataLoader.Service> services = metadataLoader.get().getServices(path);

    for (MetadataLoader.Service s : services) {
      final String basePath = s.basePath();
      final String pattern = s.pattern();
      final String routePattern = routes.servicePattern(basePath, pattern).toString();
      // A null result is taken to mean the request is not for an item; a non-null one is compared
      // with the route pattern instead of path.
      final String itemObjectPath = links.isItemMetadata(path);
      final String name = s.name();
      final Number id = s.handlerId();
      final String sourceType = s.sourceType();

      // Object-backed services match as a collection (path equals the route pattern and there is
      // no item path) or as an item (the item path equals the route pattern). Other services match
      // only exactly, as modules, and the first service in list order that matches wins.
      final boolean isObjectResource = BuiltInResourceGenerators.isObjectGenerator(sourceType);
      if (isObjectResource) {
        if (itemObjectPath == null && routePattern.equals(path)) {
          return new Service(ServiceType.OBJECT_COLLECTION, name, basePath, path, id, s.source(),s);
        }
        else if (routePattern.equals(itemObjectPath)) {
          // For an item, Service keeps itemObjectPath rather than the request path, so links built
          // from service.path take the item form.
          return new Service(ServiceType.OBJECT_ITEM, name, basePath, itemObjectPath, id, s.source(),s);
        }
      }
      else {
        if (routePattern.equals(path)) {
          return new Service(ServiceType.MODULE, name, basePath, path, id, s.source(),s);
        }
      }
    }
    // null makes doGet answer with NotFoundException.
    return null;
  }

  /**
   * Result of matching a path: source holds the object name that the column query binds, and
   * service keeps the loader entry used for module rendering.
   */
  public static class Service {
    final Number id;
    final String name;
    final String basePath;
    final String path;
    final String source;
    final ServiceType type;
    final MetadataLoader.Service service;


    Service(ServiceType type, String name, String basePath, String path, Number id, String source, MetadataLoader.Service service) {
      this.type = type;
      this.name = name;
      this.basePath = basePath;
      this.path = path;
      this.id = id;
      this.source = source;
      this.service = service;
    }
  }

  public static enum ServiceType {
    MODULE, OBJECT_COLLECTION, OBJECT_ITEM
  }

  private static final long serialVersionUID = 653007099592405407L;
}
