/*
 * Builds the ResourceGeneratorMetadata for a chosen REST handler. When the chosen service already
 * carries module details, those are read through a ModuleResultSet that imitates a query row.
 * Otherwise a query bound by handler id joins published modules, templates and handlers, and
 * returns the handler's parameters as a nested cursor. If that query fails with error code 904, it
 * is retried once with a legacy statement. Both sources end in buildMetadata, which reads the
 * etag, source type, environment, origins, parameters and source body by column name.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;

@Provides
public class JDBCModuleResources implements JDBCResource {

  /**
   * Both statements are built once in the constructor and reused for every lookup; each binds a
   * single id parameter typed as BigDecimal.
   */
  private final Statement chosenHandler;
  private final Statement legacyChosenHandler;
  private final Connection conn;
  private final JDBCStatements jdbc;
  /**
   * Only handlers in modules with status PUBLISHED match. The parameters column is a nested cursor
   * that is later read as a ResultSet.
   */
  private static final String CHOSEN_HANDLER = "" +
    "select nvl(h.items_per_page,m.items_per_page) items_per_page, "
    + "t.etag_type, t.etag_query, "
    + "h.source_type, "
    + "h.mle_env_name, "
    + "m.origins_allowed, "
    + "cursor(select p.name, "
    + "p.bind_variable_name, "
    + "p.source_type,"
    + "p.access_method, "
    + "p.param_type "
    + "from ORDS_METADATA.user_ords_parameters p "
    + "where p.handler_id = h.id) parameters, "
    + "h.source "
    + "from ORDS_METADATA.user_ords_modules m, "
    + "ORDS_METADATA.user_ords_templates t, "
    + "ORDS_METADATA.user_ords_handlers h "
    + "where m.status = 'PUBLISHED' "
    + "and t.id = h.template_id "
    + "and m.id = t.module_id "
    + "and h.id = :id";

  
  /**
   * Identical to CHOSEN_HANDLER except that mle_env_name is a literal rather than a column, so it
   * still runs when that column does not exist.
   */
  private static final String CHOSEN_HANDLER_LEGACY = 
	  "select nvl(h.items_per_page,m.items_per_page) items_per_page, "
    + "t.etag_type, t.etag_query, "
    + "h.source_type, "
    + "'' as mle_env_name, "
    + "m.origins_allowed, "
    + "cursor(select p.name, "
    + "p.bind_variable_name, "
    + "p.source_type,"
    + "p.access_method, "
    + "p.param_type "
    + "from ORDS_METADATA.user_ords_parameters p "
    + "where p.handler_id = h.id) parameters, "
    + "h.source "
    + "from ORDS_METADATA.user_ords_modules m, "
    + "ORDS_METADATA.user_ords_templates t, "
    + "ORDS_METADATA.user_ords_handlers h "
    + "where m.status = 'PUBLISHED' "
    + "and t.id = h.template_id "
    + "and m.id = t.module_id "
    + "and h.id = :id";

  
  /**
   * The "ords" connection is kept for the object's lifetime. It is used both for handler queries
   * and for datatype lookups in addParameter.
   */
  @Inject
  public JDBCModuleResources(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts) {
    this.conn = conn;
    this.jdbc = jdbc;
    this.chosenHandler = stmts.query()
      .append(CHOSEN_HANDLER)
      .parameter("id", BigDecimal.class)
      .build();
    this.legacyChosenHandler = stmts.query()
	  .append(CHOSEN_HANDLER_LEGACY)
	  .parameter("id", BigDecimal.class)
	  .build();
  }


  @Override
  public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen) {
    
    // A SQLException is translated by JDBCServletResponseExceptions.handle. An IOException, which
    // can come from reading the source CLOB, becomes an InternalServerException with no reasons.
    try {
      return handlerMetadata(chosen, false);
    } catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    } catch (IOException e) {
      throw new InternalServerException(e, new Reason[0]);
    }
  }


  private ResourceGeneratorMetadata handlerMetadata(JDBCChosenResource hndlr, boolean isLegacy) throws SQLException, IOException {
    RoutePattern pattern = hndlr.pattern();
    Number handlerId = hndlr.id();
    PaginationMetadata pagination = hndlr.pagination();
    boolean editable = hndlr.editable();
    // When module details are present, no database query is run at all.
    if (hndlr.service().moduleDetails()!=null)
    {
      return buildMetadata(pattern, editable, pagination, new ModuleResultSet(hndlr.service()));
    }
    
    Statement statement = isLegacy? legacyChosenHandler: chosenHandler;
    // try-with-resources closes the query whichever way the method exits, including the legacy
    // retry path.
    try (BindableQuery query = jdbc.query(conn, statement)) {
      // The single map key "id" matches the :id placeholder in both statements.
      Map<String,Object> parameters = Immutables.maps()
        .builder()
        .add("id", handlerId)
        .build();
      query.bind(parameters);
      try (ResultSet rs = query.executeQuery()) {
        // Only the first row is used. No row, for example when the handler's module is not
        // published, raises ResourceHandlerNotFoundException with the pattern and id.
        if (rs.next()) {
          return buildMetadata(pattern, editable, pagination, rs);
        } else {
          throw new ResourceHandlerNotFoundException(pattern, handlerId);
        }
      }
      catch (SQLException e)
      {
    	  // if table is missing mle_env_name column use legacy statement
        if (!isLegacy && e.getErrorCode() == 904) // column doesn't exist
          return handlerMetadata(hndlr, true);
    	 // Any other SQL error propagates, as does a 904 on the legacy attempt. Because the retry
    	 // passes true, the recursion goes at most one level deep. This handler also sees errors
    	 // raised while buildMetadata reads the row.
    	 throw e;
      }
    }
  }

  
  /**
   * Reads only named columns from the current row, so it works the same on a live ResultSet and on
   * a ModuleResultSet.
   */
  private ResourceGeneratorMetadata buildMetadata(RoutePattern pattern, boolean editable, PaginationMetadata pagination, ResultSet rs) throws SQLException, IOException {
    ResourceGeneratorMetadata.Builder<?> builder = ResourceGeneratorMetadata.builder();
    builder
      .pattern(pattern)
      .editable(editable)
      .pagination(pagination);
    Clob source = null;
    try {
      // etag and query
      String etagType = rs.getString("etag_type");
      // "NONE" and "HASH" set the etag type directly, and "QUERY" stores etag_query as the etag.
      // Any other value, including null, leaves the etag unset.
      if ("NONE".equals(etagType))
        builder.etagType(EntityTags.EntityTagType.NONE);
      else if ("HASH".equals(etagType))
        builder.etagType(EntityTags.EntityTagType.HASH);
      else if ("QUERY".equals(etagType))
        builder.etag(rs.getString("etag_query"));
      // handler type and mle environment name
      builder.sourceType(rs.getString("source_type"));
      // On the legacy statement this receives the literal selected in place of the column.
      builder.mleEnvironment(rs.getString("mle_env_name"));
      // allowed origins
      builder.allowedOrigins(Text.commaDelimited(rs.getString("origins_allowed")));
      
      // Cast to ResultSet and closed after the loop. A ModuleResultSet returns a ParamResultSet
      // here.
      try (ResultSet params = (ResultSet)rs.getObject("parameters")) {        
        while (params.next()) {
          addParameter(builder, params);
        }
      }
      // attempt to read clob, this will return null if the column contains a string.
      source = rs.getClob("source");
      // A null CLOB triggers the string fallback below, so the source is read either way.
      if (source != null) {
        try (Reader r = source.getCharacterStream();) {
          StringBuilder text = new StringBuilder();
          // Copies the whole character stream into memory before storing it as content.
          StreamCopy.drain(r, text);
          builder.content(text.toString());
        }
      } else {
        // last chance, just return string content
        builder.content(rs.getString("source"));
      }
    } finally {
      // Runs even if reading the stream fails, so the CLOB obtained above is closed on every path.
      Closeables.close(source);
    }
    return builder.build();
  }


  /**
   * Builds one parameter from the current row. It first tries Kind.databaseType and, on
   * IllegalArgumentException, falls back to looking the type up through JDBCDataTypeFactory on the
   * held connection.
   */
  private void addParameter(ResourceGeneratorMetadata.Builder<?> builder, ResultSet params) throws SQLException {
    String name = params.getString("bind_variable_name");
    String aliasing = params.getString("name");
    // Kind and access are parsed before the try block, so a bad source_type or access_method is
    // not covered by the fallback.
    ResourceGeneratorParameter.Kind kind = ResourceGeneratorParameter.Kind.value(params.getString("source_type"));
    ParameterAccess access = ParameterAccess.value(params.getString("access_method"));
    String paramType = params.getString("param_type");
    try {
      builder.add(ResourceGeneratorParameterImpl.builder()
        .name(name)
        .aliasing(aliasing)
        .kind(kind)
        .access(access)
        .type(ResourceGeneratorParameter.Kind.databaseType(paramType))
        .build());
    } catch (IllegalArgumentException e) {
      // Fall back on the DataType registry to handle any object types
      try {
        // Any failure here, or an unsupported or null type, ends in rethrowing the original
        // IllegalArgumentException, so callers see the type error rather than the lookup failure.
        DataType dataType = JDBCDataTypeFactory.getInstance().getDataType(conn, paramType);
        if (dataType != null && dataType.isSupported()) {
          builder.add(ResourceGeneratorParameterImpl.builder()
              .name(name)
              .aliasing(aliasing)
              .kind(kind)
              .access(access)
              .type(dataType)
              .build());
        } else {
          // Standard error if we cannot resolve the type
          throw e;
        }
      } catch (Exception ex) {
        // We were unable to resolve the datatype so throw the original exception
        throw e;
      }
    }
  }
}
