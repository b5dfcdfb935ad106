/*
 * Caches the JSON metadata document describing a database object's columns. On a miss, the
 * document is built by running the column query carried by a MetadataCatalogRequest and writing
 * the rows out as JSON. The cache builder comes from the catalog entry of CacheConfigurations. The
 * inner loader reads the statement, connection, service, hyperlinks and JSON factory from the
 * request key itself, and callers only receive the finished string, so a hit never touches the
 * database.
 */
package oracle.dbtools.rest.metadata.catalog;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

@Provides
@ApplicationScoped
public class MetadataCatalogCache {
  private final LoadingCache<MetadataCatalogRequest, String> catalogCache;

  @Inject
  public MetadataCatalogCache(CacheConfigurations cacheConfs) {
    catalogCache = cacheConfs.catalog().cacheBuilder().build(new CacheLoaderForMetadataCatalog());
  }

  private LoadingCache<MetadataCatalogRequest, String> getCatalogCache() {
    return this.catalogCache;
  }

  public String getObjectMetadata(MetadataCatalogRequest catalogRequestEntity) throws SQLException {
    // getUnchecked loads through CacheLoaderForMetadataCatalog on a miss, and any exception thrown
    // while loading arrives wrapped in Guava's UncheckedExecutionException.
    String objectCatalog = getCatalogCache().getUnchecked(catalogRequestEntity);
    return objectCatalog;
  }
  
  protected long size() {
    // cleanUp first applies pending evictions, so the count excludes entries already due for
    // removal.
    catalogCache.cleanUp();
    return catalogCache.size();
  }

  private final class CacheLoaderForMetadataCatalog extends CacheLoader<MetadataCatalogRequest, String> {
    @Override
    public String load(MetadataCatalogRequest catalogRequestEntity) throws IOException {
      return object(catalogRequestEntity);
    }

    /**
     * Builds one object's document. The bound query yields columns in column_id order, the
     * LinkedHashMap keeps that order for members, and each column with a nonzero is_pk_field count
     * is also listed as a primary key.
     */
    private String object(MetadataCatalogRequest metadataRequest) throws IOException {
      final Statement object = metadataRequest.getStatement();
      final MetadataCatalogItemsServlet.Service service = metadataRequest.getService();
      final JDBCStatements jdbc = metadataRequest.getJdbc();
      final Connection conn = metadataRequest.getConn();
      final CatalogHyperlinks links = metadataRequest.getLinks();
      final JSONStreams jsonStreams = metadataRequest.getJsonStreams();
      final UriRequest uri = metadataRequest.getURI();

      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      final List<String> primaryKeys = new ArrayList<>();
      Map<String, String> members = new LinkedHashMap<>();
      Map<String, String> memberAliasing = new HashMap<>();


      try (BindableQuery query = jdbc.query(conn, object)) {
        // service.source is the object name bound to :table_name in the column query.
        final ImmutableMap<String, Object> parameters = Immutables.maps().builder().add("table_name", service.source).build();
        query.bind(parameters);
        try (ResultSet rs = query.executeQuery()) {
          while (rs.next()) {

            String column = rs.getString("column_name");
            // Each column starts with a null alias so that the aliasing generator sees the full
            // set of names before assigning aliases.
            memberAliasing.put(column, null);
            String datatype = rs.getString("data_type");
            int count = rs.getInt("is_pk_field");

            if (count > 0) {
              primaryKeys.add(column);
            }
            members.put(column, datatype);
          }
          // Aliases are computed once, after all rows are read. Both primarykey and members emit
          // the alias rather than the raw column name, so the two lists stay consistent.
          memberAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING, memberAliasing);
        }
      }
      catch (SQLException e) {
        throw JDBCServletResponseExceptions.handle(e);
      }


      final String path = service.path;
      final boolean isItem = MetadataCatalogItemsServlet.ServiceType.OBJECT_ITEM == service.type;

      JSONWriter json = jsonStreams.jsonWriter(bos);
      json.startObject();
      json.property("name", service.name);

      json.propertyName("primarykey");
      json.startArray();
      for (String primaryKey : primaryKeys) {
        json.value(AliasingGenerator.getAlias(memberAliasing, primaryKey));
      }
      json.endArray();
      json.propertyName("members");
      json.startArray();
      for (Map.Entry<String, String> member : members.entrySet()) {
        json.startObject();
        json.property("name", AliasingGenerator.getAlias(memberAliasing, member.getKey()));
        json.property("type", member.getValue());
        json.endObject();
      }

      json.endArray();
      // links always carries collection, canonical and alternate entries. The canonical href uses
      // isItem to choose the item or collection form, and alternate points at the OpenAPI document
      // for the base path.
      json.propertyName("links");
      json.startArray();
      json.startObject();
      json.property("rel", "collection");
      json.property("href", uri.resolveLocation(links.metadataCatalog()));
      json.property("mediaType", ContentTypes.JSON.mediaType());
      json.endObject();
      json.startObject();
      json.property("rel", "canonical");
      json.property("href", uri.resolveLocation(links.metadataCatalog(path, isItem)));
      json.property("mediaType", ContentTypes.JSON.mediaType());
      json.endObject();
      json.startObject();
      json.property("rel", "alternate");
      json.property("href", uri.resolveLocation(links.openApiCatalog(service.basePath)));
      json.property("mediaType", ContentTypes.OPEN_API_JSON.mediaType());
      json.endObject();
      // Only the collection form gets a describes link.
      if (!isItem) {
        json.startObject();
        json.property("rel", "describes");
        json.property("href", uri.resolveLocation(links.describes(path)));
        json.endObject();
      }
      json.endArray();
      json.endObject();
      // Flushing pushes any buffered JSON into bos before it is read as UTF-8 text.
      json.flush();
      
      return bos.toString(StandardCharsets.UTF_8);
    }
  }
}
