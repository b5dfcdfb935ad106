/*
 * Builds REST resource-generator metadata for a database table, view or JSON duality view by
 * reading its columns from the data dictionary with the ORDS connection. generatorMetadata runs
 * the column query, turns each visible or primary-key row into a column entry, and decides from
 * the hidden resid/etag columns and a JSON data column whether the object is a duality view. For a
 * duality view it adds resid, etag and JSON key-path columns, with keys read from a second
 * dictionary query that falls back to an older view layout. itemParameters then turns the key
 * columns, or ROWID when there are none, into route parameters for item and single-row action
 * resources. All queries share one connection, and the elapsed time is recorded under the
 * object-metadata timing point.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.jdbc.JDBCType;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.object.ObjectGenericStatements;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;
import oracle.dbtools.rest.resource.jdbc.JDBCTimingPoints;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata.RelationalColumn;

/**
 * Provided as a JDBCResource at priority Integer.MAX_VALUE; its prepared statements and version
 * choice are fixed at construction, so one instance is bound to the connection it was built with.
 */
@Provides
@Priority(Integer.MAX_VALUE)
public class JDBCTabularResources implements JDBCResource {
    
    /**
     * Column query for one table, already chosen for the database version; binds table_name.
     */
    private final Statement chosenObject;
    /**
     * Looks up a user-defined type's typecode by owner and type name; run once for each column
     * that has a data_type_owner.
     */
    private final Statement typeCodeStmt;
    /**
     * Duality-view key columns in descending primary_key_pos order; tried first.
     */
    private final Statement dvKeyStmt;
    /**
     * Same key columns read by joining the view list to its table columns; used only when the
     * first key query fails with error code 904.
     */
    private final Statement dvKeyStmtBeta2;
    /**
     * The ORDS connection; every query and the version check run on it.
     */
    private final Connection conn;
    private final JDBCStatements jdbc;

    /**
     * Timer started around each metadata build and stopped in a finally block.
     */
    private final ExecutionTimer timer;
    
    /**
     * The %s placeholder takes either the identity-column list or an empty string, so both
     * variants end with the nvl(is_pk_field) column; the outer join sets is_pk_field to 1 for
     * columns of a 'P' constraint and nvl turns the missing match into 0.
     */
    private static final String CHOSEN_OBJECT_TEMPLATE = "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ t.table_name, " +
                                                         "       t.column_name, " +
                                                         "       t.hidden_column, " +    
                                                         "       t.virtual_column, " +
                                                         "       t.data_type, " +
                                                         "       t.data_type_owner, " +
                                                         "       t.data_precision, " +
                                                         "       t.data_scale, " +
                                                         "       t.char_length, " +
                                                         "       t.char_used, " +
                                                         "       %s" +
                                                         "       nvl(ccc.is_pk_field, 0) is_pk_field " +
                                                         "FROM user_tab_cols t " +
                                                         "LEFT OUTER JOIN ( " +
                                                         "         SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ cc.table_name    tname, " +
                                                         "                cc.column_name   cname, " +
                                                         "                1 is_pk_field " +
                                                         "         FROM user_cons_columns   cc, " +
                                                         "              user_constraints     c " +
                                                         "         WHERE c.constraint_type = 'P' " +
                                                         "           AND c.constraint_name = cc.constraint_name " +
                                                         "           AND c.table_name = cc.table_name " +
                                                         "     )" +
                                                         "                                   ccc ON (ccc.tname = t.table_name AND ccc.cname = t.column_name) " +
                                                         "WHERE t.table_name = :table_name " +
                                                         "ORDER BY t.column_id";


    
    /**
     * Only root-table columns with a positive key position are returned, highest position first,
     * which lets the key loop size its list and decide the composite-key prefix on the first row.
     */
    private static final String DUALITY_VIEW_KEYS =  " SELECT    column_name  " +
                                                    ",data_type  " +
                                                    ",length  " +
                                                    ",json_key_name  " +
                                                    ",primary_key_pos " +
                                                    "FROM   sys.user_json_duality_view_tab_cols " +
                                                    "WHERE view_name = :view_name   " +
                                                    "AND root_table = 1   " +
                                                    "AND primary_key_pos > 0 " +
                                                    "ORDER BY primary_key_pos DESC";
    
     /**
      * Has no ORDER BY, so key rows may arrive in any position order.
      */
     private static final String DUALITY_VIEW_KEYS_BETA2 =  " SELECT    c.column_name  " +
                                                    ",c.data_type  " +
                                                    ",c.length  " +
                                                    ",c.json_key_name  " +
                                                    ",c.primary_key_pos " +
                                                    "FROM     sys.user_json_duality_views v  " +
                                                    ",sys.user_json_duality_view_tab_cols c " +
                                                    "WHERE v.view_name = :view_name   " +
                                                    "AND v.view_name = c.view_name   " +
                                                    "AND v.root_table_name = c.table_name   " +
                                                    "AND c.primary_key_pos > 0";
                                                  
                                               

    /**
     * The trailing comma is needed because this text is spliced in just before the nvl(...)
     * column; has_default is 1 when data_default is not null.
     */
    private static final String IDENTITY_COLUMN_METADATA = "t.identity_column, t.default_on_null, nvl2(t.data_default,1,0) has_default,";
    
    @Inject
    public JDBCTabularResources(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts, ExecutionTimers timers) {
        // conn must be assigned before building chosenObject, since getChosenObject asks the
        // connection for the database major version.
        this.conn = conn;
        this.jdbc = jdbc;
        this.chosenObject = stmts.query()
                                 .append(getChosenObject())
                                 .parameter("table_name", String.class)
                                 .build();
                                 
        this.typeCodeStmt = stmts.query()
                                 .append(TYPECODE_STMT)
                                 .parameter("owner", String.class)
                                 .parameter("type_name", String.class)
                                 .build();
                                 
        this.dvKeyStmt  = stmts.query()
                               .append(DUALITY_VIEW_KEYS)
                               .parameter("view_name", String.class)
                               .build(); 
                              
        
       this.dvKeyStmtBeta2  = stmts.query()
                                    .append(DUALITY_VIEW_KEYS_BETA2)
                                    .parameter("view_name", String.class)
                                    .build();
                               
                               
                                
        // One timer is kept for the instance and started anew on each generatorMetadata call.
        this.timer = timers.timer(JDBCTimingPoints.OBJECT_METADATA);
    }
    
    /**
     * Returns null for object/execute and for any source type that is not an object generator;
     * otherwise returns metadata or throws NotFoundException when the table has no column rows.
     */
    @Override
    public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen) {
        // Checked before the object-generator test, so execute resources never reach the
        // dictionary queries.
        if (chosen.sourceType().equals("object/execute")) {
            return null;
        }

        if (BuiltInResourceGenerators.isObjectGenerator(chosen.sourceType())) {

            ExecutionTiming timing = timer.start();

            try {
                JDBCDataTypeFactory factory = JDBCDataTypeFactory.getInstance();
                String resourceName = chosen.name();
                // The chosen resource name is bound as table_name; user_tab_cols compares it
                // exactly, so it must already be in dictionary case.
                Map<String, Object> parameters = Immutables.<String, Object>maps().builder()
                                                                                  .add("table_name", resourceName)
                                                                                  .build();

                try (BindableQuery query = jdbc.query(conn, chosenObject).bind(parameters);
                     ResultSet rs = query.executeQuery()) {
                    // The first rs.next() both detects an empty result and positions the cursor on
                    // the first row the loop reads.
                    boolean finished = !rs.next();
                    if (finished) {
                        throw new NotFoundException();
                    }
                    JDBCTabularGeneratorMetadata.Builder<?> builder = JDBCTabularGeneratorMetadata.builderForTabular();
                    // Holds the version-specific duality-view column names and key field name used
                    // to recognise and build duality-view columns below.
                    JDBCDualityViewGeneratorMetadata.CompatibilityHelper dvCompatibilityHelper = JDBCDualityViewGeneratorMetadata.CompatibilityHelper.getCompatibilityHelper(conn);
                    
                    builder.pattern(chosen.pattern());
                    builder.sourceType(chosen.sourceType());
                    builder.pagination(chosen.pagination());
                    builder.editable(chosen.editable());
                    builder.hasMetadata(true);
                    
                    String table = null;
                    
                    int dvColumnCount = 0;
                    // i counts every row read, skipped ones included, while dvColumnCount counts
                    // only rows that look like duality-view columns.
                    int i = 0;
                    while (!finished) {
                        String name = rs.getString("column_name");
                        String datatype = rs.getString("data_type");
                        boolean isPrimaryKey = rs.getBoolean("is_pk_field");
                        // The version test comes first so that on databases before 12 the
                        // identity_column, has_default and default_on_null columns, absent from
                        // the older query, are never read; a key counts as generated only when it
                        // is a supported type with an identity or default that is not
                        // default-on-null.
                        boolean generatedIdentity = getDatabaseMajorVersion() >= DB_VERSION_WITH_IDENTITY_COLUMN 
                                                    && isPrimaryKey
                                                    && isSupportedDefaultKeyType(datatype)
                                                    && (rs.getBoolean("identity_column") || rs.getBoolean("has_default"))
                                                    && !rs.getBoolean("default_on_null");
                        boolean hidden = rs.getBoolean("hidden_column");
                        boolean virtual = rs.getBoolean("virtual_column");
                        
                        // Hidden columns are dropped unless they are resid/etag markers, which are
                        // only counted, or primary-key columns, which are kept but marked ignored.
                        if (hidden) {
                            if ( dvCompatibilityHelper.matchesColumnName(RelationalColumn.RESID, name) || dvCompatibilityHelper.matchesColumnName(RelationalColumn.ETAG, name)) {
                                // duality view hidden columns are only counted, not exposed as columns
                                ++dvColumnCount;
                                // Each skip must advance the cursor and i before continue, or the
                                // loop would reread the same row and the duality-view count would
                                // be wrong.
                                finished = !rs.next();
                                ++i;
                                continue;
                            } else if ( !isPrimaryKey ) {
                                // skip other hidden columns
                                finished = !rs.next();
                                ++i;
                                continue;
                            }
                        } else if ( dvCompatibilityHelper.matchesColumnName(RelationalColumn.DATA, name) && "JSON".equals(datatype)) {
                            ++dvColumnCount;
                            // do what we would do for a normal column
                        }

                        // Object name, aliasing and object type come from the first row that is
                        // not skipped; JDBCObjectType.valueOf throws if chosen.objectType() names
                        // no constant.
                        if (table == null) {
                            table = rs.getString("table_name");
                            String aliasing = chosen.alias();
                            String objectType = chosen.objectType();

                            builder.objectName(table);
                            builder.aliasing(aliasing);
                            builder.objectType(JDBCObjectType.valueOf(objectType));
                        }

                        // Each primary-key column, hidden or not, is added as a key field, so
                        // composite keys add one entry per column in column_id order.
                        if (isPrimaryKey) {
                            builder.keyFields(Iterables.iterable(name));
                        }
                        
                        if (hidden) {
                            builder.ignoredFields(Iterables.iterable(name));
                        }
                        JDBCTabularGeneratorMetadata.Column.Builder columnBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                               .name(name)
                                                                                                               .generatedIdentity(generatedIdentity)
                                                                                                               .virtual(virtual);
                        
                        String dataTypeOwner = rs.getString("data_type_owner");
                        
                        
                        // Returns null without querying when the owner or type name is null, so
                        // built-in types cost no extra round trip.
                        String dataTypeCode = getTypeCode(dataTypeOwner,datatype);
                        
                        // getIntegerResult keeps SQL NULL precision, scale and length as null
                        // instead of 0.
                        Integer dataPrecision = getIntegerResult(rs, "data_precision");
                        Integer dataScale = getIntegerResult(rs, "data_scale");
                        Integer dataCharLength = getIntegerResult(rs, "char_length");
                        String dataCharUsed = rs.getString("char_used");
                        factory.applyColumnDataType(conn, columnBuilder, datatype, dataTypeOwner, dataTypeCode, dataPrecision, dataScale, dataCharLength, dataCharUsed);
                       
                        builder.column(columnBuilder.build());
                        
                        finished = !rs.next();
                        ++i;
                    }
                    
                    // Exactly three rows, all of them duality-view columns: for example hidden
                    // resid, hidden etag and a JSON data column give i = 3 and dvColumnCount = 3,
                    // while one extra relational column makes i = 4 and the object stays tabular.
                    boolean isDualityView = i == 3 && dvColumnCount == 3;
                    if ( isDualityView ) {
                        // Wraps everything built so far, and later additions go to the
                        // duality-view builder because builder is reassigned.
                        JDBCDualityViewGeneratorMetadata.Builder<?> dvMetadata = JDBCDualityViewGeneratorMetadata.builderForDualityView(builder.build());
                        dvMetadata.setCompatibilityHelper(dvCompatibilityHelper);
                        String residColumnName = dvCompatibilityHelper.getColumnName(RelationalColumn.RESID);
                        builder = dvMetadata;
                        
                        // add resid and etag fields with proper type
                        
                        String datatype = "VARCHAR2";
                        String dataTypeOwner = null;
                        String dataTypeCode = null;
                        Integer dataPrecision = null;
                        Integer dataScale = null;
                        // The resid and etag columns are typed as VARCHAR2 of 4000 with byte
                        // length semantics ("B").
                        Integer dataCharLength = 4000;
                        String dataCharUsed = "B";
                        
                        // resid is a virtual column that is also ignored, so it is described but
                        // not treated as ordinary data.
                        JDBCTabularGeneratorMetadata.Column.Builder objIdBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                               .name(residColumnName)
                                                                                                               .virtual(true);
                        factory.applyColumnDataType(conn, objIdBuilder, datatype, dataTypeOwner, dataTypeCode, dataPrecision, dataScale, dataCharLength, dataCharUsed);
                        builder.column(objIdBuilder.build());
                        builder.ignoredFields(Iterables.iterable(residColumnName));
                        
                        
                        JDBCTabularGeneratorMetadata.Column.Builder objEtagBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                               .name("$.etag")
                                                                                                               .virtual(true);
                        factory.applyColumnDataType(conn, objEtagBuilder, datatype, dataTypeOwner, dataTypeCode, dataPrecision, dataScale, dataCharLength, dataCharUsed);
                        builder.column(objEtagBuilder.build());
                        builder.ignoredFields(Iterables.iterable("$.etag"));

                        // add keyFields to Gen metadata
                        
                        String pkFieldName = dvCompatibilityHelper.pkFieldName();
                        
                        boolean multiPK = false;
                        int keyFields = 0;
                        ArrayList<JDBCTabularGeneratorMetadata.Column.Builder> keyFieldList = new ArrayList<JDBCTabularGeneratorMetadata.Column.Builder>();
                        
                        // The view name bound here is the table_name of the first kept row, which
                        // for a duality view is the data column's row.
                        Map<String, Object> dvKeysParameters = Immutables.<String, Object>maps()
                                                                         .builder()
                                                                         .add("view_name", table)
                                                                         .build();
                        
                        try (BindableQuery dvKeyQuery = jdbc.query(conn, dvKeyStmt).bind(dvKeysParameters);
                             BindableQuery dvKeyQueryBeta2 = jdbc.query(conn, dvKeyStmtBeta2).bind(dvKeysParameters);
                             ResultSet rsDVKeys = executeDVKeyQuery(dvKeyQuery,dvKeyQueryBeta2)) {
                            while (rsDVKeys.next()) {
                                Integer primaryKeyPos = getIntegerResult(rsDVKeys, "primary_key_pos");
                                if ( primaryKeyPos !=null) {
                                    String keyFieldName = rsDVKeys.getString("json_key_name");
                                    String keyFieldDatatype = rsDVKeys.getString("data_type");
                                    Integer keyFieldLength = rsDVKeys.getObject("length", Integer.class);
                                    // primary_key_pos is 1-based; for positions 3, 2, 1 in that
                                    // order, the first row pads the list to two nulls and appends
                                    // at index 2, and the next two fill the null slots at 1 and 0.
                                    int index = primaryKeyPos -1;
                                    while ( index > keyFieldList.size() ) {
                                        keyFieldList.add(null);
                                    }
                                    
                                    // Once true it stays true; with rows in descending order a
                                    // composite key sets it on the first row, so every key name
                                    // gets the same prefix.
                                    multiPK = multiPK || index > 0 || (pkFieldName != null && !pkFieldName.equals(keyFieldName));
                                    
                                    // For example with key field name "_id": a single key "_id"
                                    // gives "$.id._id", while a key "empno" gives
                                    // "$.id._id.empno".
                                    String name = "$.id" + 
                                                  (multiPK && pkFieldName != null ? "." + dvCompatibilityHelper.pkFieldName(): "") + 
                                                  "." + keyFieldName;
                                    
                                    JDBCTabularGeneratorMetadata.Column.Builder keyFieldBuilder = JDBCTabularGeneratorMetadata.columnBuilder()
                                                                                                               .name(name)
                                                                                                               .virtual(true);
                                    // Owner, typecode, precision and scale are the null values
                                    // from the resid setup; byte semantics are passed only when a
                                    // length is known.
                                    factory.applyColumnDataType(conn, keyFieldBuilder, keyFieldDatatype, dataTypeOwner, dataTypeCode, dataPrecision, dataScale, keyFieldLength, keyFieldLength != null ? "B" : null);
                                    
                                    // A later row for an already filled position is dropped, so
                                    // the first builder seen for each position wins.
                                    if ( index == keyFieldList.size())  {
                                        keyFieldList.add(keyFieldBuilder);
                                    } else {
                                        JDBCTabularGeneratorMetadata.Column.Builder previousBuilder = keyFieldList.get(index);
                                        if (previousBuilder == null ) {
                                            keyFieldList.set(index, keyFieldBuilder);
                                        }
                                    }
                                }
                                // Counts every returned row, so any key row at all stops resid
                                // from being used as the key.
                                ++keyFields;
                            }
                            
                            // Key columns are added in position order, skipping gaps, and each
                            // becomes both a key field and an ignored field.
                            for (JDBCTabularGeneratorMetadata.Column.Builder keyFieldBuilder : keyFieldList) {
                                if (keyFieldBuilder == null) {
                                    continue;
                                }
                                JDBCTabularGeneratorMetadata.Column column = keyFieldBuilder.build();
                                builder.column(column);
                                builder.keyFields(Iterables.iterable(column.name()));
                                builder.ignoredFields(Iterables.iterable(column.name()));
                            }
                        }
                        
                        // With no key rows the resid column serves as the only key.
                        if ( keyFields == 0 ) {
                            builder.keyFields(Iterables.iterable(residColumnName));
                        }
                        
                        
                        // no etag generation for duality view items
                        if ("object/item".equalsIgnoreCase(chosen.sourceType())) {
                            builder.etagType(EntityTags.EntityTagType.NONE);
                        }
                    }
                    
                    JDBCTabularGeneratorMetadata md = builder.build();
                    // Item and single-row action types get their route parameters here, after all
                    // key fields are known.
                    md = itemParameters(md);
                    
                    
                    return md;
                } catch (SQLException e) {
                    // Dictionary failures become the servlet error that
                    // JDBCServletResponseExceptions.handle builds; NotFoundException passes
                    // through unchanged.
                    throw JDBCServletResponseExceptions.handle(e);
                }
            } finally {
                // Stopped in finally so a failed or missing table still records its elapsed time.
                timing.stop();
            }
        }
        return null;
    }

    /**
     * Returns the metadata unchanged for collection-style source types; for item, delete, update
     * and patch it rebuilds the route pattern so the row is addressed by its key.
     */
    private JDBCTabularGeneratorMetadata itemParameters(JDBCTabularGeneratorMetadata metadata) {
        boolean needsParameters;

        switch (metadata.sourceType()) {
            case "object/item":
            case "object/action;type=delete":
            case "object/action;type=update":
            case "object/action;type=patch":
                needsParameters = true;
                break;

            default:
                needsParameters = false;
        }

        if (needsParameters) {
            JDBCTabularGeneratorMetadata.Builder<?> builder = metadata.modify();

            RoutePattern idPattern = metadata.pattern();
            // Works on a modified copy of the metadata's pattern, popped once, before the key
            // parameters are attached.
            RoutePattern.Builder itemPattern = idPattern.modify().pop();

            // Without key fields the row is addressed by ROWID, bound as a java.sql.RowId
            // parameter.
            if (metadata.keyFields().isEmpty()) {
                itemPattern.parameter(ROWID);
                builder.add(ResourceGeneratorParameterImpl.builder()
                                                          .name(ROWID)
                                                          .type(RowId.class)
                                                          .build());
            } else {
                List<String> keyParameters = new ArrayList<>(metadata.keyFields().size());
                // One parameter per key column, named through ObjectGenericStatements.pId and
                // carrying the column's aliasing and type; the names go into the pattern in
                // keyColumns order.
                for (JDBCTabularGeneratorMetadata.Column column : metadata.keyColumns()) {
                    String name = ObjectGenericStatements.pId(column);

                    builder.add(ResourceGeneratorParameterImpl.builder()
                                                              .name(name)
                                                              .aliasing(column.aliasing())
                                                              .type(column.type())
                                                              .build());
                    keyParameters.add(name);
                }

                itemPattern.parameter(null, keyParameters);
            }
            
            
            builder.pattern(itemPattern.build());

            return builder.build();
        } else {
            return metadata;
        }
    }

    /**
     * Returns the first matching typecode from all_types, or null when either argument is null or
     * no type matches.
     */
    private String getTypeCode(String owner, String typeName) throws SQLException {
        if ( (owner !=null) && (typeName !=null)) {
            Map<String, Object> parameters = Immutables.<String, Object>maps()
                                                       .builder()
                                                       .add("owner", owner)
                                                       .add("type_name", typeName)
                                                       .build();

            try (BindableQuery query = jdbc.query(conn, typeCodeStmt).bind(parameters);
                 ResultSet rs = query.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("typecode");
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Maps the Oracle type name to its Java class with JDBCType.javaType; NUMBER-like, timestamp
     * and character keys qualify for a generated identity.
     */
    private boolean isSupportedDefaultKeyType(String type) {
        return SUPPORTED_DEFAULT_KEY_TYPE.contains(JDBCType.javaType(type));
    }
    
    /**
     * getInt alone would turn SQL NULL into 0, so getObject is checked first.
     */
    private static Integer getIntegerResult(ResultSet rset, String name) throws SQLException {
        return rset.getObject(name) != null ? rset.getInt(name) : null;
    }
    
    
    /**
     * Databases at version 12 or later get the query with identity and default columns; older ones
     * get the same query without them.
     */
    private String getChosenObject() {
        return getDatabaseMajorVersion() >= DB_VERSION_WITH_IDENTITY_COLUMN ? CHOSEN_OBJECT : CHOSEN_OBJECT_11;
    }
    
    /**
     * A failed metadata call yields 0, which selects the older column query and turns off
     * generated-identity detection.
     */
    private int getDatabaseMajorVersion() {
        try {
            return conn.getMetaData().getDatabaseMajorVersion();
        } catch (SQLException ex) {}
        return 0;
    }
    
    /**
     * Only error code 904 from the first key query triggers the second query; any other error, or
     * a failure of the second query, propagates.
     */
    private ResultSet executeDVKeyQuery(BindableQuery dvKeyQuery, BindableQuery dvKeyQueryBeta2) throws SQLException {
        try {
            return dvKeyQuery.executeQuery();
        } catch (SQLException e1) {
             if (e1.getErrorCode() == 904) {
                 try {
                    return dvKeyQueryBeta2.executeQuery();
                 } catch (SQLException e2) {
                     throw e2;
                 }
             } else {
                 throw e1;
             }
        }
    }

    /**
     * Declared after the template and the identity list, so static initialisation in textual order
     * has both strings ready.
     */
    private static final String CHOSEN_OBJECT = String.format(CHOSEN_OBJECT_TEMPLATE, IDENTITY_COLUMN_METADATA);
    private static final String CHOSEN_OBJECT_11 = String.format(CHOSEN_OBJECT_TEMPLATE, "" );
    
    private static final String TYPECODE_STMT = "select /*+ opt_param('container_data',  'CURRENT_DICTIONARY') */ typecode from sys.all_types where owner = :owner AND type_name = :type_name";
    private static final String ROWID = "ROWID";
    private static final int DB_VERSION_WITH_IDENTITY_COLUMN = 12;
    /**
     * Compared against JDBCType.javaType results in isSupportedDefaultKeyType.
     */
    private static final Set<Class<?>> SUPPORTED_DEFAULT_KEY_TYPE = Set.of(BigDecimal.class, BigInteger.class, Timestamp.class, String.class);
}
