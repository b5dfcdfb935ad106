/*
 * Collects optional install settings for an APEX application import and turns them into PL/SQL
 * script text. The Builder copies its values into final fields. getOverrideMap keeps only the
 * non-null values, under snake_case keys, and caches the map on first use. generateOverridePLSQL
 * looks up one named query per map key and joins them with slash terminators, while
 * getClearOverridePLSQL returns the single clear-all statement.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.extension.apex.utility.QueryUtils;

public class APEXApplicationInstallOverrides
{
  private final BigDecimal workspaceId;
  private final BigDecimal applicationId;
  private final BigDecimal offset;
  private final String schema;
  private final String name;
  private final String alias;
  private final String imagePrefix;
  private final String proxy;
  private final String buildStatus;
  /**
   * Not final because it is built lazily on the first getOverrideMap call.
   */
  private Map<String,Object> overrideMap;
  
  
  /**
   * Built once and then returned as the same instance on later calls; being a HashMap, its
   * iteration order is not fixed.
   */
  public Map<String,Object> getOverrideMap()
  {
    if (overrideMap != null)
      return overrideMap;
        
    overrideMap = new HashMap<>();
    if (workspaceId != null)
      overrideMap.put("workspace_id",workspaceId);
    if (applicationId != null)
    overrideMap.put("application_id",applicationId);
    if (offset != null)
    overrideMap.put("offset",offset);
    if (schema != null)
    overrideMap.put("schema",schema);
    if (name != null)
    overrideMap.put("name",name);
    if (alias != null)
    overrideMap.put("alias",alias);
    if (imagePrefix != null)
    overrideMap.put("image_prefix",imagePrefix);
    if (proxy != null)
    overrideMap.put("proxy",proxy);
    if (buildStatus != null)
    overrideMap.put("build_status",buildStatus);
    return overrideMap;
  }

  public String generateOverridePLSQL(Connection conn)
  {
    String plsql = "";
    // For example, with only schema and name set, the queries "apex.command.set_import_schema" and
    // "apex.command.set_import_name" are appended, each followed by a newline, a slash and a
    // newline, in map order; with nothing set, the result is an empty string.
    for (Map.Entry<String,Object> entry: getOverrideMap().entrySet()) {
      if (entry.getValue() != null) {
        plsql += QueryUtils.getXMLQueries().getQuery("apex.command.set_import_" + entry.getKey(), conn).getSql() + "\n/\n";
      }
    }
    return plsql;
  }

  public String getClearOverridePLSQL(Connection conn)
  {
    // The trailing slash line ends the block, so it can run as its own statement in a script.
    return QueryUtils.getXMLQueries().getQuery("apex.command.clear_all", conn).getSql() + "\n/\n";
  }

  
  /**
   * Private, so instances are created only through Builder.build.
   */
  private APEXApplicationInstallOverrides(Builder builder) {
    this.workspaceId = builder.workspaceId;
    this.applicationId = builder.applicationId;
    this.offset = builder.offset;
    this.schema = builder.schema;
    this.name = builder.name;
    this.alias = builder.alias;
    this.imagePrefix = builder.imagePrefix;
    this.proxy = builder.proxy;
    this.buildStatus = builder.buildStatus;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each setter returns the builder for chaining, and any field never set stays null and is left
   * out of the override map.
   */
  public static class Builder {
    private BigDecimal workspaceId;
    private BigDecimal applicationId;
    private BigDecimal offset;
    private String schema;
    private String name;
    private String alias;
    private String imagePrefix;
    private String proxy;
    private String buildStatus;

    public APEXApplicationInstallOverrides build() {
      APEXApplicationInstallOverrides override=new APEXApplicationInstallOverrides(this);
      return override;
    }
    
    public Builder workspaceId(BigDecimal workspaceId) {
      this.workspaceId = workspaceId;
      return this;
    }
    public Builder applicationId(BigDecimal applicationId) {
      this.applicationId = applicationId;
      return this;
    }
    public Builder offset(BigDecimal offset) {
      this.offset = offset;
      return this;
    }
    public Builder schema(String schema) {
      this.schema = schema;
      return this;
    }
    
    public Builder name(String name) {
      this.name = name;
      return this;
    }
    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }
    public Builder imagePrefix(String imagePrefix) {
      this.imagePrefix = imagePrefix;
      return this;
    }
    public Builder proxy(String proxy) {
      this.proxy = proxy;
      return this;
    }
    public Builder buildStatus(String buildStatus) {
      this.buildStatus = buildStatus;
      return this;
    }
  }
}
