package oracle.dbtools.rest.resource.modules.jdbc;

import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.rest.metadata.catalog.NullResultSet;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

/**
 * Emulation of the ResultSet provided by the JDBC metadata loader, to hide 
 * the fact that this information is coming from a file now, and not the
 * database.
 */
public class ModuleResultSet extends NullResultSet {

  private final MetadataLoader.Service service;
  private final MetadataLoader.ModuleDetails moduleDetails;

  ModuleResultSet(MetadataLoader.Service service) {
    this.service = service;
    // Module details must be present; the constructor fails fast with NullPointerException
    // otherwise.
    this.moduleDetails = Objects.requireNonNull(service.moduleDetails());
  }

  @Override
  public String getString(String name) throws SQLException {
    // Column names match those read by buildMetadata; unknown names give null, like an SQL NULL.
    return switch (name) {
      case "etag_type" -> moduleDetails.etagType().name();
      case "etag_query" -> moduleDetails.etagQuery();
      case "source_type" -> service.sourceType();
      case "mle_env_name" -> moduleDetails.mleEnv();
      // The origins list is joined with commas so Text.commaDelimited can split it again.
      case "origins_allowed" -> moduleDetails.originsAllowed() == null ? null
          : String.join(",", moduleDetails.originsAllowed());
      case "source" -> service.source();
      default -> null;
    };
  }

  @Override
  public Object getObject(String name) throws SQLException {
    if ("parameters".equals(name)) {
      // Every call returns a fresh cursor positioned before the first parameter.
      return new ParamResultSet(service.moduleDetails().parameters());
    }
    return null;
  }
}
