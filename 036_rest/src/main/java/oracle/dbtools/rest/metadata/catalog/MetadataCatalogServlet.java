/*
 * Serves the paged root listing at /metadata-catalog/. Every GET service known to the metadata
 * loader is sorted by base path, then pattern. Each is exposed as a row with name, base path,
 * pattern and source type, and rendered by the collection resource configured in
 * CatalogServletBase.
 */
package oracle.dbtools.rest.metadata.catalog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PageSize;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

@Provides({HttpServlet.class})
@Dispatches(@PathTemplate("/metadata-catalog/"))
@PageSize(25)
public class MetadataCatalogServlet extends CatalogServletBase {

  private final Connection conn;

  @Inject
  MetadataCatalogServlet(@Named("ords") Connection conn, ExecutionTimers timers, ResourceModulePatterns routes, JDBCPagination pagination, JDBCCollectionResources resources, OrdsMetadataLoader metadataLoader) {
    // The collection resource has no metadata, is read-only and filters items with
    // ConcreteResource over the module routes. PAGING, 25 items per page by item offset, is passed
    // as the collection paging.
    super(
        timers.timer(METADATA_CATALOG), 
        pagination, 
        PAGING, 
        resources.collection()
          .hasMetadata(false) //
          .editable(false) //
          .pageSize(PAGING.limit()) //
          .itemFilter(new ConcreteResource(routes)) //
          .pageSize(0L) //
           .build(),
        metadataLoader);
    this.conn = conn;
  }

  @Override
  protected ResultSet getCollectionResultSet(Map<String, Object> paginationParams) {
    // Non-GET handlers are dropped, and sorting fixes the order: services under base paths /a/ and
    // /b/ list /a/ first whatever their patterns, and patterns break ties within one base path.
    final List<MetadataLoader.Service> services = getMetadataLoader().getServices().stream()
      .filter(s -> MetadataLoader.Method.GET == s.method())
      .sorted(Comparator.comparing(MetadataLoader.Service::basePath).thenComparing(MetadataLoader.Service::pattern))
      .toList();

    return new ServiceResultSet(services, conn, COLUMN_NAMES);
  }

  private static final List<String> COLUMN_NAMES = List.of("NAME", "BASE_PATH", "PATTERN", "SOURCE_TYPE");

  private static final TimingPoint METADATA_CATALOG = new TimingPoint(TimingPoint.FINE_TIMING, "Metadata Catalog");

  // 25 matches the @PageSize annotation on the class.
  private static final PaginationMetadata PAGING = new PaginationMetadataImpl(25L, PaginationStrategy.ITEM_OFFSET);

  private static final long serialVersionUID = 9034532084542042569L;

}
