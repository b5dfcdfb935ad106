/*
 * Base servlet for paged JSON catalog listings. A GET request is timed and turned into pagination
 * state and query parameters. Those parameters go to the subclass's getCollectionResultSet, which
 * supplies the rows, and the injected collection resource renders them as a JSON collection. All
 * collaborators come from the subclass constructor and sit in final fields, so one instance serves
 * every request with the same paging rules.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

public abstract class CatalogServletBase extends HttpServlet {

  private final PaginationMetadata collectionPaging;
  private final JDBCCollectionResource collectionResource;
  private final JDBCPagination pagination;
  private final ExecutionTimer timer;
  private final OrdsMetadataLoader metadataLoader;

  protected CatalogServletBase(ExecutionTimer timer, JDBCPagination pagination, PaginationMetadata collecitonPaging, JDBCCollectionResource collectionResource, OrdsMetadataLoader metadataLoader) {
    this.timer = timer;
    this.pagination = pagination;
    this.collectionPaging = collecitonPaging;
    this.collectionResource = collectionResource;
    this.metadataLoader = metadataLoader;
  }

  /**
   * Supplies the rows for one page, given the parameter map that JDBCPagination built from the
   * request and the collection paging metadata.
   */
  protected abstract ResultSet getCollectionResultSet(Map<String, Object> paginationParams);
  
  /**
   * The loader is obtained from the OrdsMetadataLoader on each call rather than held by the
   * servlet.
   */
  public MetadataLoader getMetadataLoader() {
    return metadataLoader.get();
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    ExecutionTiming timing = timer.start();

    try {
      final PaginationState state = pagination.startPagination(req, collectionPaging);
      final Map<String, Object> params = pagination.paginationParameters(collectionPaging, req);
      final ResultSet result = getCollectionResultSet(params);
      // The content type is set before generate writes the body, because a header set after the
      // response is committed has no effect.
      resp.setContentType(ContentTypes.JSON.mediaType());
      collectionResource.generate(req, resp, result, state);
    }
    finally {
      // Stopping in finally records the timing even when pagination, the query or rendering
      // throws.
      timing.stop();
    }
  }

  private static final long serialVersionUID = 8026265467537155071L;

}
