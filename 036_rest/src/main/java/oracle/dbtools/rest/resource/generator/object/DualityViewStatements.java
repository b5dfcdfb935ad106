/*
 * Generates SQL and PL/SQL text for REST operations on a duality view whose documents live in a
 * JSON data column, overriding the generic object statements. Each public method casts the
 * metadata to the duality-view type and builds the statement in a StringBuilder. It collects bind
 * parameters in a map and returns a modified copy of the metadata carrying the text and the
 * parameters. Keys are read from the data column through json_value and json_exists; a resource-id
 * column or ROWID is used instead when no such keys exist. Every key condition generated here is
 * followed by an etag check against an If-Match bind.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.sql.RowId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

public class DualityViewStatements extends ObjectGenericStatements {
  
  /**
   * Package-private; code outside the package uses INSTANCE.
   */
  DualityViewStatements() {}

  /**
   * Key fields are excluded from the returned metadata; the text comes from the two-argument form.
   */
  @Override
  public JDBCTabularGeneratorMetadata collectionQuery(
    JDBCTabularGeneratorMetadata meta) {
    JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)meta;
    JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify().includeKeyFields(false);
    StringBuilder stmt = new StringBuilder();
    collectionQuery(stmt, metadata);
    return modified.content(stmt.toString()).build();
  }
  

  /**
   * Selects every non-key column, then every key column, then ROWID aliased as $.id only when
   * there are no key columns. colCount spans all three steps, so commas separate items across
   * them. For a non-key column plus a key named $.id.empno, the select has two items: the non-key
   * identifier, then json_value(<data column>,'$.empno') followed by the key identifier as its
   * alias.
   */
  protected void collectionQuery(StringBuilder stmt,
    JDBCDualityViewGeneratorMetadata metadata) {
    JDBCTabularGeneratorMetadata.Column dataColumn = metadata.dataColumn();
    int colCount = 0;
    stmt.append("select\n");
    for( Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator(); columns.hasNext(); ) {
      JDBCTabularGeneratorMetadata.Column column = columns.next();
      if (colCount > 0)
        stmt.append(",\n");
      colCount += 1;
      stmt.append(' ');
      // The etag entry selects the relational etag column, with the $.etag column identifier as
      // its alias.
      if ("$.etag".equals(column.name())) {
        stmt.append(colId(metadata.getCompatibilityHelper().getColumnName(JDBCDualityViewGeneratorMetadata.RelationalColumn.ETAG))).append(' ');
      }
      stmt.append(id(column));
    }
    int keyCount = 0;
    for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.keyColumns().iterator(); columns.hasNext(); ) {
      JDBCTabularGeneratorMetadata.Column column = columns.next();
      if (colCount > 0)
        stmt.append(",\n");
      keyCount += 1;
      colCount += 1;
      stmt.append(' ');
      stmt.append(keyId(metadata.getCompatibilityHelper(), column, dataColumn));
    }
    // Without keys, each row is still addressable through its ROWID.
    if (keyCount == 0) {
      if (colCount > 0)
        stmt.append(",\n");
      keyCount += 1;
      colCount += 1;
      stmt.append(' ');
      stmt.append(rowIdId("ROWID")).append(" ").append(colId("$.id")); // !!! Use new, non-reserved name
    }
    stmt.append("\nfrom\n ");
    stmt.append(objId(metadata.objectName()));
  }

  /**
   * Inserts every updatable non-key column from binds and returns the new row's identity into OUT
   * binds, in one of three forms. Root keys (keys present, none named as the resource-id column)
   * are read back from the data column with json_value, one per key. A key list naming the
   * resource-id column returns that column into a String bind. No keys returns ROWID into a RowId
   * bind.
   */
  @Override
  public JDBCTabularGeneratorMetadata insertItem(
    JDBCTabularGeneratorMetadata meta) {
    Map<String, ResourceGeneratorParameter> params = new HashMap<>();
    JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)meta;
    JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify();
    String residColumnName = metadata.getCompatibilityHelper().getColumnName(JDBCDualityViewGeneratorMetadata.RelationalColumn.RESID);
    JDBCTabularGeneratorMetadata.Column dataColumn = metadata.dataColumn();
    boolean hasKeys = !metadata.keyFields().isEmpty();
    boolean hasRootKeys = hasKeys && !metadata.keyFields().contains(residColumnName);
    StringBuilder stmt = new StringBuilder();
    stmt.append("begin\n");
    stmt.append(" insert into ");
    stmt.append(objId(metadata.objectName()));
    stmt.append(" (\n");
    int colCount = 0;
    for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator(); columns.hasNext(); ) {
      JDBCTabularGeneratorMetadata.Column column = columns.next();
      if (!column.updatable()) continue;
      if (colCount > 0)
        stmt.append(",\n");
      colCount += 1;
      stmt.append("  ");
      stmt.append(id(column));
    }
    stmt.append("\n )\n");
    stmt.append(" values (\n");
    colCount = 0;
    // Both loops skip non-updatable columns the same way, so the column list and the values list
    // keep the same length and order.
    for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator(); columns.hasNext(); ) {
      JDBCTabularGeneratorMetadata.Column column = columns.next();
      if (!column.updatable()) continue;
      if (colCount > 0)
        stmt.append(",\n");
      colCount += 1;
      stmt.append("  ");
      stmt.append(bv(column));
      addParameter(params, p(column));
    }
    stmt.append("\n )\n");
    stmt.append(" returning\n");
    StringBuilder returnings = new StringBuilder();
    StringBuilder intos = new StringBuilder();
    if (hasRootKeys) {
      colCount = 0;
      for (Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator(); keys.hasNext(); ) {
        JDBCTabularGeneratorMetadata.Column column = keys.next();
        if (colCount > 0) {
          returnings.append(",\n");
          intos.append(",\n");
        }
        colCount += 1;
        returnings.append("  ");
        returnings.append(jsonKeyValue(id(dataColumn), column));
        intos.append("  ");
        intos.append(bv(column));
        addParameter(params, p(column).access(ParameterAccess.OUT));
      }
    } else if (hasKeys) {
      returnings.append("  ");
      returnings.append(colId(residColumnName));
      intos.append("  ");
      intos.append(colBv(residColumnName));
      addParameter(params, p().name(residColumnName).type(String.class).access(ParameterAccess.OUT));
    } else {
      returnings.append("  ");
      returnings.append(rowIdId("ROWID"));
      intos.append("  ");
      intos.append(rowIdBv("ROWID"));
      addParameter(params, p().name("ROWID").type(RowId.class).access(ParameterAccess.OUT));
    }
    stmt.append(returnings.toString());
    stmt.append("\n into\n");
    stmt.append(intos.toString());
    stmt.append(";\n");
    stmt.append("end;");
    modified.add(params.values());
    
    return modified.content(stmt.toString()).build();
  }

  /**
   * Appends a key filter, indented one level, to the collection query. It removes the entry named
   * id from the metadata and adds the filter's parameters.
   */
  @Override
  public JDBCTabularGeneratorMetadata itemQuery(JDBCTabularGeneratorMetadata meta) {
    JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)meta;
    JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify().includeKeyFields(false)
      .remove("id");
    Map<String, ResourceGeneratorParameter> params = new HashMap<>();
    StringBuilder stmt = new StringBuilder();
    collectionQuery(stmt, metadata);
    generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(1).build());
    modified.add(params.values());
    return modified.content(stmt.toString()).build();
  }

  /**
   * With no key fields this is the inherited update. Otherwise a single PL/SQL block reads every
   * column's bind into a one-row cursor named incoming. It updates the updatable non-key columns
   * where the key condition matches incoming. If nothing was updated, it inserts every updatable
   * column, keys included, from incoming.
   */
  @Override
  public JDBCTabularGeneratorMetadata upsertItem(JDBCTabularGeneratorMetadata metadata) {
    if (metadata.keyFields().isEmpty()) {
      return updateItem(metadata);
    } else {
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();
      JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
      modified.remove("id");
      StringBuilder stmt = new StringBuilder();
      stmt.append("begin\n");
      // Selecting from dual gives one row, so the loop body runs once with all bound values under
      // column names.
      stmt.append(" for incoming in (\n");
      stmt.append("  select\n");
      int colCount = 0;
      for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.columns().iterator(); columns.hasNext(); ) {
        JDBCTabularGeneratorMetadata.Column column = columns.next();
        if (colCount > 0)
          stmt.append(",\n");
        colCount += 1;
        stmt.append("   ");
        stmt.append(bv(column));
        stmt.append(" ");
        stmt.append(id(column));
        addParameter(params, p(column));
      }
      stmt.append("\n  from dual\n");
      stmt.append(" ) loop\n");
      stmt.append("  update ");
      stmt.append(objId(metadata.objectName()));
      stmt.append(" set\n");
      colCount = 0;
      for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator(); columns.hasNext(); ) {
        JDBCTabularGeneratorMetadata.Column column = columns.next();
        if (!column.updatable()) continue;
        if (colCount > 0)
          stmt.append(",\n");
        colCount += 1;
        stmt.append("   ");
        stmt.append(id(column));
        stmt.append(" = ");
        stmt.append(id("incoming.", column));
      }
      // In the json_exists form below, the incoming prefix makes key values come from the cursor's
      // columns instead of new binds.
      generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(2).rightPrefix("incoming.").build());
      stmt.append(";\n");
      // sql%notfound holds when the update changed no row, which turns the operation into an
      // insert.
      stmt.append("  if sql%notfound then\n");
      stmt.append("   insert into ");
      stmt.append(objId(metadata.objectName()));
      stmt.append(" (\n");
      colCount = 0;
      for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.columns().iterator(); columns.hasNext(); ) {
        JDBCTabularGeneratorMetadata.Column column = columns.next();
        if (!column.updatable()) continue;
        if (colCount > 0)
          stmt.append(",\n");
        colCount += 1;
        stmt.append("    ");
        stmt.append(id(column));
      }
      stmt.append("\n");
      stmt.append("   ) values (\n");
      colCount = 0;
      for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.columns().iterator(); columns.hasNext(); ) {
        JDBCTabularGeneratorMetadata.Column column = columns.next();
        if (!column.updatable()) continue;
        if (colCount > 0)
          stmt.append(",\n");
        colCount += 1;
        stmt.append("    ");
        stmt.append(id("incoming.", column));
      }
      stmt.append("\n");
      stmt.append("   );\n");
      stmt.append("  end if;\n");
      stmt.append(" end loop;\n");
      stmt.append("end;\n");
      modified.add(params.values());
      return modified.content(stmt.toString()).build();
    }
  }

  /**
   * Merges each updatable non-key column with its bound patch document, limited to the row matched
   * by the key condition and etag check.
   */
  @Override
  public JDBCTabularGeneratorMetadata patchItem(JDBCTabularGeneratorMetadata meta) {
    JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)meta;
    Map<String, ResourceGeneratorParameter> params = new HashMap<>();
    JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify();
    modified.remove("id");
    StringBuilder stmt = new StringBuilder();
    stmt.append("update ");
    stmt.append(objId(metadata.objectName()));
    stmt.append(" set\n");
    int colCount = 0;
    for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator(); columns.hasNext(); ) {
      JDBCTabularGeneratorMetadata.Column column = columns.next();
      if (!column.updatable()) continue;
      if (colCount > 0)
        stmt.append(",\n");
      colCount += 1;
      stmt.append(' ');
      addJSONMergePatchOperation(stmt, params, column);
    }
    generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(0).build());
    modified.add(params.values());
    return modified.content(stmt.toString()).build();
  }

  /**
   * Same set clause as patchItem, but the where-clause options exclude keys and no id entry is
   * removed.
   */
  @Override
  public JDBCTabularGeneratorMetadata patchCollection(JDBCTabularGeneratorMetadata meta) {
    JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)meta;
    Map<String, ResourceGeneratorParameter> params = new HashMap<>();
    JDBCDualityViewGeneratorMetadata.Builder<?> modified = metadata.modify();
    StringBuilder stmt = new StringBuilder();
    stmt.append("update ");
    stmt.append(objId(metadata.objectName()));
    stmt.append(" set\n");
    int colCount = 0;
    for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator(); columns.hasNext(); ) {
      JDBCTabularGeneratorMetadata.Column column = columns.next();
      if (!column.updatable()) continue;
      if (colCount > 0)
        stmt.append(",\n");
      colCount += 1;
      stmt.append(' ');
      addJSONMergePatchOperation(stmt, params, column);
    }
    generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(0).includeKeys(false).build());
    modified.add(params.values());
    return modified.content(stmt.toString()).build();
  }

  /**
   * Keys other than the resource id are tested together in one json_exists over the data column.
   * Keys $.id.a and $.id.b give json_exists(<data>,'$?((@.a == $P0) && (@.b == $P1))' passing
   * <bind a> as P0, <bind b> as P1 type(strict)). A resource-id key, or no keys at all, leaves
   * keyCount at zero, and the inherited condition is used instead.
   */
  @Override
  protected void generateKeyCondition(JDBCTabularGeneratorMetadata meta,
    StringBuilder stmt,
    Map<String, ResourceGeneratorParameter> params,
    ObjectFilterGeneratorOptions options) {
    JDBCDualityViewGeneratorMetadata metadata = (JDBCDualityViewGeneratorMetadata)meta;
    JDBCDualityViewGeneratorMetadata.CompatibilityHelper compatibilityHelper = metadata.getCompatibilityHelper();
    String etagColumnName = compatibilityHelper.getColumnName(JDBCDualityViewGeneratorMetadata.RelationalColumn.ETAG);

    Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
    JDBCTabularGeneratorMetadata.Column dataColumn = metadata.dataColumn();
    StringBuilder passing = new StringBuilder();
    int keyCount = 0;
    while( keys.hasNext() ) {
      JDBCTabularGeneratorMetadata.Column column = keys.next();
      // Drops the five characters of "$.id.", so $.id.a becomes a.
      String fieldName = column.name().substring("$.id".length() + 1);
      if (compatibilityHelper.matchesColumnName(JDBCDualityViewGeneratorMetadata.RelationalColumn.RESID, column.name())) {
        keyCount = 0;
        break;
      }
      if (keyCount == 0) {
        passing.append(" passing ");
        if (options.indenting())
          stmt.append(options.indentation());
        stmt.append("json_exists(" + id(options.leftPrefix(), dataColumn) + ",'$?(");
      } else {
        stmt.append(" && ");
        passing.append(", ");
      }
      stmt.append("(@." + fieldName + " == $P" + keyCount + ")");
      // With a right prefix the value is a column of that row source and no parameter is added;
      // otherwise each key gets its own bind and parameter.
      if (options.rightPrefix() != null) {
        passing.append(id(options.rightPrefix(), column));
      } else {
        passing.append(bv(column));
        addParameter(params, p(column));
      }
      passing.append(" as P" + keyCount);
      keyCount += 1;
    }
    if (keyCount == 0) {
      super.generateKeyCondition(metadata, stmt, params, options);
    } else {
      stmt.append(")'");
      stmt.append(passing + " type(strict)");
      stmt.append(")");
    }
    // The etag check follows either branch. When no If-Match value is bound, nvl substitutes the
    // row's own etag column, so the etag is compared with itself.
    if (options.indenting())
      stmt.append(" and\n").append(options.indentation());
    else
      stmt.append(" and ");
    stmt.append("etag_matches(");
    stmt.append(colId(options.leftPrefix(), etagColumnName));
    stmt.append(", nvl(");
    stmt.append(bv(ImplicitParameter.IF_MATCH_ETAG.toString(), BasicAction.P_DEFAULT));
    stmt.append(", ");
    stmt.append(colId(options.leftPrefix(), etagColumnName));
    stmt.append(") error on mismatch)");
    addParameter(params, ImplicitParameter.IF_MATCH_ETAG.asParameter());
  }
  
  // !!! Why not use jdbcJSONColumnValue?
  protected String jsonKeyValue(String context, 
    JDBCTabularGeneratorMetadata.Column column) {
    StringBuilder sb = new StringBuilder();
    // !!! Stop using hardcoded offsets
    String fieldName = column.name().substring("$.id".length() + 1);
    sb.append("json_value(" + context + ",'$." + fieldName + "')");
    return sb.toString();
  }
  
  private String keyId(JDBCDualityViewGeneratorMetadata.CompatibilityHelper compatibilityHelper, 
    JDBCTabularGeneratorMetadata.Column column, JDBCTabularGeneratorMetadata.Column dataColumn) {
    return keyId(compatibilityHelper, null, column, dataColumn);
  }
  
  /**
   * A resource-id key is selected as is. Any other key becomes json_value over the data column
   * followed by the key identifier, which acts as its alias. The three-argument form passes a null
   * prefix.
   */
  private String keyId(JDBCDualityViewGeneratorMetadata.CompatibilityHelper compatibilityHelper, 
    String prefix, JDBCTabularGeneratorMetadata.Column column, JDBCTabularGeneratorMetadata.Column dataColumn) {
    StringBuilder sb = new StringBuilder();
    if (!compatibilityHelper.matchesColumnName(JDBCDualityViewGeneratorMetadata.RelationalColumn.RESID, column.name())) {
      sb.append(jsonKeyValue(id(prefix, dataColumn), column));
      sb.append(' ');
    }
    sb.append(id(prefix, column));
    return sb.toString();
  }
  
  // !!! Why not use JDBCDualityViewGeneratorMetadata.CompatibilityHelper.jsonColumnValue?
  static void addJSONMergePatchOperation(StringBuilder stmt, 
    Map<String, ResourceGeneratorParameter> params, 
    JDBCTabularGeneratorMetadata.Column column) {
    // column = JSON_MERGEPATCH(column, ?)
    String leftOperand = id(column);
    // The bound value is a patch document merged into the column's current value.
    String rightOperand = "JSON_MERGEPATCH(" + leftOperand + ", " + bv(column) + ")";
    addBinaryOperation(stmt, leftOperand, "=", rightOperand);
    addParameter(params, p(column));
  }

  /**
   * Shared instance used by callers outside the package.
   */
  public static DualityViewStatements INSTANCE = new DualityViewStatements();

}
