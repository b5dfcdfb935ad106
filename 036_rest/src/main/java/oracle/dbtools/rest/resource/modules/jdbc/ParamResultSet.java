package oracle.dbtools.rest.resource.modules.jdbc;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.rest.metadata.catalog.NullResultSet;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;

/**
 * Emulation of the ResultSet provided by the JDBC metadata loader, to hide 
 * the fact that this information is coming from a file now, and not the
 * database.
 */
public class ParamResultSet extends NullResultSet {

  private final List<MetadataLoader.Parameter> params;

  public ParamResultSet(List<MetadataLoader.Parameter> params) {
    // A null list is treated as empty, so next() returns false straight away.
    this.params = params == null ? List.of() : params;
  }

  @Override
  public void beforeFirst() {
    cursor = -1;
  }

  @Override
  public boolean next() throws SQLException {
    // The cursor starts at -1, so the first call moves to index 0; for a list of 2, calls return
    // true, true, false.
    return ++cursor < params.size();
  }

  @Override
  public String getString(String name) throws SQLException {
    // Calling getString before next() or after the end throws IndexOutOfBoundsException, since
    // cursor is outside the list.
    return switch (name) {
      case "bind_variable_name" -> params.get(cursor).bindVariable();
      case "name" -> params.get(cursor).name();
      case "source_type" -> params.get(cursor).sourceType().name();
      case "access_method" -> params.get(cursor).accessMethod().name();
      case "param_type" -> params.get(cursor).parameterType().name();
      case "parameter_comments" -> params.get(cursor).description();
      default -> null;
    };
  }

  private int cursor = -1;
}
