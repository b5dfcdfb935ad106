/*
 * Reads JSON duality view metadata from the Oracle data dictionary, using the DBA_ or ALL_ views
 * according to isDBA, and turns it into a JDVView whose definition is a tree of JDVElement tables
 * and columns linked to relational design tables. A view row is fetched first by generate or
 * getDualityView. buildView then loads the table, column and link rows and assembles the tree from
 * them. It then marks FK, unnested and nested settings from the links and the stored JSON schema.
 * Last, it parses the stored view text (GraphQL or SQL) to copy flex and generated settings and to
 * reorder elements. getJsonSchemaWithOrder works apart from this path, combining the describe
 * output with an ordering built from the parsed view text.
 */
package oracle.dbtools.jdv.dbimport;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.imports.metadata.oracle.SchemaDDLGenerator;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.metadata.MetaFileLoader;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.jdv.JDVUtil;
import oracle.dbtools.jdv.ddl.GQLProcessor;
import oracle.dbtools.jdv.ddl.Quoting;
import oracle.dbtools.jdv.ddl.SQLProcessor;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVLink;
import oracle.dbtools.jdv.model.JDVView;

/**
 * Each public entry point chooses between the DBA_ and ALL_ dictionary views through a dba flag,
 * so the same queries run with or without DBA privileges.
 */
public class MOHJDViewHandler extends MOHJDVHandler {

	/**
	 * generate keeps only selected objects whose type equals this value ignoring case; getJDVView
	 * builds its single request with it.
	 */
	public static final String OBJECT_TYPE = "DUALITY_VIEW";
	/**
	 * Each DBA_/ALL_ pair names the same dictionary view at two privilege levels; getSQL,
	 * getTablesSQL, getColumnsSQL and getLinksSQL pick one by the dba flag.
	 */
	public static final String DBA_TABLE =  "SYS.DBA_JSON_DUALITY_VIEWS";
	public static final String ALL_TABLE =  "SYS.ALL_JSON_DUALITY_VIEWS";
	public static final String DBA_JDV_TABLES =  "SYS.DBA_JSON_DUALITY_VIEW_TABS";
	public static final String ALL_JDV_TABLES =  "SYS.ALL_JSON_DUALITY_VIEW_TABS";
	public static final String DBA_JDV_TAB_COLS =  "SYS.DBA_JSON_DUALITY_VIEW_TAB_COLS";
	public static final String ALL_JDV_TAB_COLS =  "SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS";
	public static final String DBA_JDV_LINKS =  "SYS.DBA_JSON_DUALITY_VIEW_LINKS";
	public static final String ALL_JDV_LINKS =  "SYS.ALL_JSON_DUALITY_VIEW_LINKS";
	/**
	 * The objects pair is the driving side of the outer join in getSQL, so an object row is
	 * returned even when the duality view side has no row.
	 */
	public static final String ALL_OBJECTS = "SYS.ALL_OBJECTS";
	public static final String DBA_OBJECTS = "SYS.DBA_OBJECTS";

	public MOHJDViewHandler(DBMExtractionHandlerJDV dbmeHandler) {
		super(dbmeHandler);
	}

	@Override
	public List<PropertiesObject> generate(Connection conn, List<DBObject> selectedObjects) throws SQLException, IOException {
		boolean dba = isDBA(conn);
		String sql = getSQL(dba);
		List<PropertiesObject> res = new ArrayList<PropertiesObject>();
		List<DBObject> dbos = selectedObjects.stream().
				filter(dbo1 -> OBJECT_TYPE.equalsIgnoreCase(dbo1.getType()))
				.collect(Collectors.toList());
		// With no matching objects no statement is prepared and the empty list is returned.
		if (dbos.size() > 0) {
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				for (DBObject dbo : dbos) {
					String schema = dbo.getSchema();
					String name = dbo.getName();
					// The statement's first parameter is the owner and the second the object name;
					// both are rebound for each object.
					ps.setString(1, schema);
					ps.setString(2, name);
					try(ResultSet rs = ps.executeQuery()){
						int count = rs.getMetaData().getColumnCount();
						ResultSetMetaData meta = rs.getMetaData();
						// Only the first row is read; an object without a duality view entry still
						// yields a row, with null view columns.
						if (rs.next()) {
							JDVView view = new JDVView();
							for (int i = 1; i <= count; i++) {
								String cname = meta.getColumnName(i);
								String value = rs.getString(cname);
								view.setProperty(cname, value);
							}
							view.validate();
							view.propsToVars();
							// Example: status INVALID with a null JSON column name aborts the
							// whole call, while status VALID with a null JSON column name just
							// leaves the view out of the result.
							if (!"VALID".equalsIgnoreCase(view.getStatus()) && view.getJson_column_name()==null) {
								throw new IllegalStateException("Error - View is invalid and details are not available");
							}
							if (view.getJson_column_name() != null) {
								res.add(view);
							}
						}
					}
				}
			}
			for (PropertiesObject obj : res) {
				JDVView view = (JDVView)obj;
				// True drops JSON_SCHEMA from each view once its nesting information has been
				// read.
				buildView(conn,view, dba,true);
			}
		}
		return res;
	}

	/**
	 * Fills a fetched view with its element tree and returns the design tables keyed by long name.
	 * The order matters: the tree must exist before the FK and nesting checks. The parsed view
	 * text is applied last, so its flex settings, generated settings and element order override
	 * the dictionary data. With removeJsonSchema false the JSON_SCHEMA property stays on the view
	 * for the caller.
	 */
	public Map<String, Table> buildView(Connection conn, JDVView view, boolean dba, boolean removeJsonSchema) throws SQLException, IOException {
		//process tables
		List<JDVElement> tables = getTables(conn,view, dba);
		// getTablesSQL orders rows by table_number, so the lowest-numbered table becomes the
		// definition; an empty table list makes get(0) throw.
		view.setDefinition(tables.get(0));
		List<JDVElement> columns = getColumns(conn,view, dba);
		List<JDVLink> links = getLinks(conn,view, dba);
		Map<String, Table> map = buildView(conn, view, tables, columns, links);
		// Runs after the tree is built, because it walks the child tables that buildView attached.
		checkForOneToOneUnnested(view, links);
		checkForNested(view);
		// Redundant properties are cleared only after the tree and FK settings no longer need
		// them.
		clearSomeProperties(tables,columns);
        view.getDefinition().validateTableCheckFromDatabase();
		// A null comment leaves the view's commentInRDBMS as it was.
		String comment = MOHTableOracle.getTableComment(conn, view.getView_owner(), view.getView_name(), null, dba);
		if(comment!=null) {
			view.setCommentInRDBMS(comment);
		}
		
		// parse the stored view text (GraphQL or SQL) to pick up settings not exposed in the dictionary views
		String viewDef = getViewDefinitionFromDB(conn, view.getView_owner(), view.getView_name(), dba);
		
		JDVElement parsedRoot = null;
		if (!isSQLDefinition(viewDef)) {
			parsedRoot = GQLProcessor.getDVRootDefinition(viewDef);
		}
		else {
			parsedRoot = SQLProcessor.getDVRootDefinition(viewDef, view.getView_owner(), view.getView_name());
		}
		
		if(parsedRoot != null) {
			view.setParsedRoot(parsedRoot);
			// Flex settings are copied only when some table in the tree has a flex column.
			if (hasFlexColumn(view.getDefinition())) {
				copyFlexSetting(view.getDefinition(),parsedRoot);
			}
			copyGenerated(view.getDefinition(),parsedRoot);
			// The fetched tree is reordered to follow the element order of the parsed definition.
			view.getDefinition().reorderTree( parsedRoot, true);
		}
		
		// checkForNested above has already consumed JSON_SCHEMA, so dropping it here loses no tree
		// information.
		if (removeJsonSchema) view.removeProperty("JSON_SCHEMA");
		return map;
	}

	/**
	 * Starts verifyFKSettings from each direct child table of the definition; verifyFKSettings
	 * recurses from there.
	 */
	void checkForOneToOneUnnested(JDVView view, List<JDVLink> links) {
		JDVElement table = view.getDefinition();
		if (table!=null ) {
			for (JDVElement el : table.getElements()) {
				if (el.isTable()) {
					verifyFKSettings(table, el, links);
				}
			}
		}
	}

	/**
	 * For a child table with neither FK columns nor other-FK columns set, derives them from the
	 * dictionary links between this parent and child. The To_column values of matching links are
	 * joined with commas, and the join type of the last link that has a To_column wins. Example:
	 * links with to-columns DEPT_ID and LOC_ID give "DEPT_ID,LOC_ID". Recursion continues into
	 * every child table, including those whose FK was already set.
	 */
	void verifyFKSettings(JDVElement parentTable, JDVElement table, List<JDVLink> links) {
		String fkColumns = table.getFkColumns();
		String otherFkColumns = table.getOther_FkColumns();
		if ((fkColumns == null || fkColumns.isEmpty()) && (otherFkColumns == null || otherFkColumns.isEmpty())) {
			List<JDVLink> list = getLinkByTables(links, parentTable.getTable_owner(), parentTable.getName(), 
				table.getTable_owner(),table.getName());
			if (list != null) {
				String cols = null;
				String joinType = "";
				for(JDVLink link : list) {
					if (link.getTo_column()!=null) {
						if (cols == null) {
							cols = link.getTo_column();
						}
						else {
							cols += "," + link.getTo_column();
						}
						joinType = link.getJoin_type();
					}
				}
				if (cols != null) {
					table.setLinkType(joinType);
					// The joined column list is matched against the design table's FKs; with no
					// match the FK name becomes an empty string rather than staying null.
					FKIndexAssociation fk = table.getTable().getFKforColumns(cols);
					if (fk != null) {
						table.setFkName(fk.getName());
					}
					else {
						table.setFkName("");
					}
					table.setFkColumns(cols);
					// Reverse and inner joins mark the child as unnested; other join types leave
					// the flag as it was.
					if ("reverse".equalsIgnoreCase(joinType) || "inner".equalsIgnoreCase(joinType) ) {
						table.setUnnested("true");
					}
				}
			}
		}
		for (JDVElement el : table.getElements()) {
			if (el.isTable()) {
				verifyFKSettings(table, el, links);
			}
		}
	}
	
	/**
	 * Depth-first search that looks into table nodes only, so a non-table element returns false at
	 * once.
	 */
	static boolean hasFlexColumn(JDVElement table) {
		if(table.isTable()) {
			if (table.hasFlexColumn()) {
				return true;
			}
			for (JDVElement el : table.getElements()) {
				if (hasFlexColumn(el)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A stored view text that starts with SELECT, ignoring case and leading blanks, is SQL;
	 * anything else is GraphQL.
	 */
	private static boolean isSQLDefinition(String viewDef) {
		// Example: "\n  select json ..." becomes "SELECT JSON ..." after upper-casing and
		// trimming, so it counts as SQL; Locale.ROOT keeps the upper-casing independent of the
		// default locale.
		return viewDef.toUpperCase(Locale.ROOT).trim().stripLeading().startsWith("SELECT");
	}

	/**
	 * Standalone form of the flex step in buildView, for a view whose definition tree is already
	 * set, since hasFlexColumn dereferences it. The stored text is read only when the tree has a
	 * flex column. SQL text leaves the tree unchanged.
	 */
	static void processFlexColumnFromDefinition(Connection conn, JDVView view, boolean dba) throws SQLException, IOException {
		if (hasFlexColumn(view.getDefinition())) {
			String viewDef = getViewDefinitionFromDB(conn, view.getView_owner(), view.getView_name(), dba);
			// Text that does not start with SELECT is treated as GraphQL, as in buildView.
			if(!isSQLDefinition(viewDef)) { // only GraphQL definitions are parsed here
				JDVElement parsedRoot = GQLProcessor.getDVRootDefinition(viewDef);
				if (parsedRoot != null) {
					copyFlexSetting(view.getDefinition(), parsedRoot);
				}
			}
		}
	}
	
	/**
	 * Walks the parsed tree and the target tree in step. Each parsed child table is matched in the
	 * target by JSON key, owner and table name, and the walk continues only for matches, so a
	 * parsed branch with no counterpart is skipped. A parsed flex column passes only its conflict
	 * resolution setting to the matching flex element.
	 */
	static void copyFlexSetting(JDVElement targetTable, JDVElement parsedTable) {
		if(parsedTable.isTable()) {
			for(JDVElement el: parsedTable.getElements()) {
				if (el.isTable()) {
					JDVElement table = targetTable.getTableByNames(el.getJson_key_name(), el.getTable_owner(), el.getTable_name());
					if (table != null) {
						copyFlexSetting(table,el);
					}
				}
				else if (el.isFlexColumn()){
					JDVElement column = targetTable.getFlexElementByColumnName(el);
					if(column != null) {
						column.setConflictResolutionOnFlex(el.getConflictResolutionOnFlex());
					}
				}
			}
		}
	}
	
	// copies generated column settings from the parsed definition onto the matching columns
	static void copyGenerated(JDVElement targetTable, JDVElement parsedTable) {
		if(parsedTable.isTable()) {
			for(JDVElement el: parsedTable.getElements()) {
				if (el.isTable()) {
					JDVElement table = targetTable.getTableByNames(el.getJson_key_name(), el.getTable_owner(), el.getTable_name());
					if (table != null) {
						copyGenerated(table,el);
					}
				}
				else if (el.isColumn() && el.getGenerateType() != null){
					JDVElement column = targetTable.getColumnElementByJsonAlias(el);
					if(column != null) {
						column.setGenerateType(el.getGenerateType());
						// The expression is stored unquoted, as Quoting.unQuote returns it from
						// the parsed text.
						column.setGeneratedExpression(Quoting.unQuote(el.getGeneratedExpression()));
					}
				}
			}
		}
	}	
	
	/**
	 * Returns the stored TEXT of the view, limited to rows flagged as duality views. The result is
	 * null when no such row is visible, for example for an ordinary view of the same name.
	 */
	static String getViewDefinitionFromDB(Connection conn, String owner, String name, boolean dba) throws SQLException {
		String sql = "select text from SYS." + (dba?"DBA_VIEWS":"ALL_VIEWS") + " \r\n"
				+ " where owner =  ? and view_name = ? and duality_view = 'YES'";
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			ps.setString(1, owner);
			ps.setString(2, name);
			try(ResultSet rs = ps.executeQuery()){
				if (rs.next()) {
					return rs.getString(1);
				}
			}
		}
		return null;
	}	
	
	/**
	 * Reads the view's JSON schema and uses its top-level required array and properties to mark
	 * nested elements; a null or empty schema leaves the tree unchanged.
	 */
	private static void checkForNested(JDVView view) throws IOException {
		JsonObject jdoc = null;
		String json = view.getJson_schema();
		if (json!=null && !json.isEmpty()) {
			try(InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))){
				jdoc = Json.createReader(stream).readObject();
				JsonArray required = jdoc.getJsonArray("required");
				if (required != null ) {
					// The required list is kept as JSON array text, for example ["_id","name"].
					view.getDefinition().setRequired(required.toString());
				}
				processJsonValue(view.getDefinition(), null, jdoc);
			}
		}
	}
	
	/**
	 * Recursive step over one JSON schema property and the element that owns it. A null key with
	 * an object means the whole schema, whose properties are handed to checkTableForNested. For a
	 * named property that matches a child table, the table gets its required list. Its object
	 * properties, or the object item properties of an array, are then walked with that table as
	 * owner. A property matching no child is treated as a nested object further down.
	 */
	static void processJsonValue(JDVElement element, String key, JsonValue jv) {
		if (key ==null && jv instanceof JsonObject) {
			JsonObject props = ((JsonObject)jv).getJsonObject("properties");
			if (props != null ) {
				checkTableForNested(element, props);
			}
			return;
		}
		// The children map is rebuilt on each call from the owning element's current children.
		Map<String, JDVElement> map = element.getElmentsMap(element.getElements());
		if (! "_metadata".equals(key)) {
			JDVElement elem = map.get(key);
			if (jv instanceof JsonObject) {
				JsonObject jobj = (JsonObject)jv;
				// No child carries this key, so an object-typed property is treated as a nested
				// object whose inner properties belong to the current element.
				if (elem == null) {
					boolean found = false;
					if (jv instanceof JsonObject) {
						String type = jobj.getString("type", "");
						if ("object".equalsIgnoreCase(type)) {
							JsonObject props = jobj.getJsonObject("properties");
							if (props != null) {
									for (Map.Entry<String, JsonValue> oval : props.entrySet()) {
										if(map.containsKey(oval.getKey())) {
											JDVElement el  = map.get(oval.getKey());
											if (el!= null) {
												// Each child found inside the nested object is
												// marked nested and remembers the outer key it sits
												// under.
												el.setNested("true");
												el.setNestedKey(key);
												found = true;
											}
										}
									}
									// When no inner property matches, unnested child tables are
									// searched with the same key, because their columns appear at
									// this level of the schema.
									if (!found && element.isTable()) {
										for(JDVElement el : element.getElements()) {
											if (el.isTable() && el.isUnnested()) {
												processJsonValue(el,key,jobj);
											}
										}
									}
							}
						}
					}					
				}
				else {
					if (elem.isTable() && jv instanceof JsonObject) {
						String type = jobj.getString("type", "");
						JsonObject props = null;
						if ("object".equalsIgnoreCase(type)) {
							props = jobj.getJsonObject("properties");
							if (props != null ) {
								JsonArray required = jobj.getJsonArray("required");
								if (required != null ) {
									elem.setRequired(required.toString());
								}
							}
						}
						else if ("array".equalsIgnoreCase(type)) {
							JsonObject items = jobj.getJsonObject("items");
							if (items != null && "object".equalsIgnoreCase(items.getString("type"))) {
								props = items.getJsonObject("properties");
								JsonArray required = items.getJsonArray("required");
								if (required != null ) {
									elem.setRequired(required.toString());
								}
							}
						}
						if (props!= null) {
							checkTableForNested(elem, props);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Passes each property except _metadata to processJsonValue with the same owning element, so
	 * the two methods recurse into each other down the schema.
	 */
	private static void checkTableForNested(JDVElement element, JsonObject jobj) {
		for(Map.Entry<String,JsonValue> val: jobj.entrySet()) {
			String key = val.getKey();
			JsonValue jv = val.getValue();
			if (! "_metadata".equals(key)) {
				processJsonValue(element, key, jv);
			}
		}
	}	
	
	/**
	 * Clears redundant properties on every fetched table and column element.
	 */
	private void clearSomeProperties(List<JDVElement> tables, List<JDVElement> columns) {
		for(JDVElement el : tables) {
			el.clearRedundantProperties();
		}
		for(JDVElement el : columns) {
			el.clearRedundantProperties();
		}		
	}

	/**
	 * Assembles the tree from flat rows. Design tables are imported and attached first. Each
	 * column row then goes under the table element with the same table_number, and a child table
	 * is added to its parent when the first of its columns is seen. For a design column with an
	 * FK, a nested table pointing at its parent takes its JSON key, FK columns and link type from
	 * the link. Otherwise a singleton table the FK references is attached with its other-FK data.
	 */
	Map<String,Table> buildView(Connection conn, JDVView view, List<JDVElement> tables, List<JDVElement> columns, List<JDVLink> links) throws SQLException {
		Map<String,Table> map = getTablesMap(conn, tables);
		setDesignTables(tables, map);
		// table_number identifies a table row within the view; a repeated number would keep the
		// last element.
		Map<String,JDVElement> tablesNumberMap = new HashMap<String,JDVElement>();
		for (JDVElement el : tables) {
			tablesNumberMap.put(el.getTable_number(), el);
		}
		JDVElement usedTable;
		for (JDVElement el : columns) {
			// Every column row is expected to carry a table_number that appears among the table
			// rows.
			JDVElement t = tablesNumberMap.get(el.getTable_number());
			JDVElement parentt = null;
			if (t.getParent_table_number() != null) {
				parentt = tablesNumberMap.get(t.getParent_table_number());
			}
			if (parentt != null) {
				// Many columns share one table, so the child is added to its parent only if not
				// already there.
				usedTable = parentt.getChildTableWithNumber(el.getTable_number());
				if (usedTable == null) {
					parentt.getElements().add(t);
				}
			}
			// The design table is found by long name, so it must have been imported by
			// getTablesMap.
			Table table = map.get(t.getLongName());
			Column col = (Column)table.getElementByName(el.getColumn_name());
			if (col != null) {
				// A column without a JSON key is not added as an element but is still checked for
				// FKs below.
				if (el.getJson_key_name()!=null) {
					t.getElements().add(el);
				}
				//look for nesting or child table
				FKIndexAssociation fk = col.getFKIndexAssociation();
				if (fk != null ) {
					Table rt = (Table) (fk.getRemoteTable()); 
					// The nested branch covers a nested table at the root or one whose FK points
					// to its parent; any other FK goes to the singleton branch.
					if ("nested".equalsIgnoreCase(t.getRelationship()) && (parentt == null || 
							rt.getLongName().equalsIgnoreCase(parentt.getLongName()))){
							if (t.getRelationship().equalsIgnoreCase("nested") && parentt != null) { 
								//find child_parent link 
								JDVElement vtab = t;
								if (vtab != null) {
				                 	// FK column names are joined with commas, for example
				                 	// "ORDER_ID,LINE_NO".
				                 	FKElement fcols[] = fk.getColumns();
				                	String names = "";
				                	for(int i = 0; i < fcols.length; i++) {
				                		if (i > 0 ) {
				                			names += ",";
				                		}
				                		names += (fcols[i].getName());
				                	}
				                	Column fcol = (Column) fcols[0];
									// The parent's first PK column in the tree is used when
									// present, else the first column of the FK's remote index.
									JDVElement pkel = parentt.getFirstPKColumn();
									String pkColName = null;
									if (pkel == null) {
										ContainedObject[] cobs = fk.getRemoteIndex().getColumns();
										Column pkCol = (Column) cobs[0];
										pkColName = pkCol.getName();
									}
									else {
										pkColName = pkel.getColumn_name();
									}
									// The link is matched from the parent key column to the first
									// FK column of the child.
									JDVLink link = getLink(links, parentt.getTable_owner(), parentt.getTable_name(), vtab.getTable_owner(), vtab.getTable_name(), pkColName, fcol.getName());
									if (link != null) {
										if (link.getKey_name() != null) {	
					                		vtab.setJson_key_name(link.getKey_name());
					                	}
										vtab.setFkColumns(names);
					                	vtab.setFkName(fk.getName());
					                	vtab.setLinkType(link.getJoin_type());
				                	}
			            }}
					}
					else {
						// A singleton candidate must sit under this table, name the FK's target
						// table and have no JSON key yet. Setting the key below takes it out of
						// later matches, so a second FK to the same table picks another singleton
						// row.
						JDVElement vtab = getTable(tables, el.getTable_number(), rt.getSchema(), rt.getName(), "singleton");
						if (vtab != null) {
		                	usedTable = t.getChildTableWithNumber(vtab.getTable_number());
		                	if (usedTable == null) {
		                		t.getElements().add(vtab);
		                	}
		                	FKElement cols[] = fk.getColumns();
		                	String names = "";
		                	for(int i = 0; i < cols.length; i++) {
		                		if (i > 0 ) {
		                			names += ",";
		                		}
		                		names += (cols[i].getName());
		                	}
		                	// The first column of the FK's remote index is taken as the link's
		                	// target column.
		                	ContainedObject[] cobs = fk.getRemoteIndex().getColumns();
		                	Column pkCol = (Column) cobs[0];
		                	JDVLink link = getLink(links, t.getTable_owner(), t.getTable_name(), vtab.getTable_owner(), vtab.getTable_name(), col.getName(),pkCol.getName());
		                	if (link != null) {
		                		if (link.getKey_name() != null) {
			                		vtab.setJson_key_name(link.getKey_name());
		                		}
		                		// An inner join marks the singleton as unnested.
		                		if (link.getJoin_type().equalsIgnoreCase("inner")) {
		                			vtab.setUnnested("true");
		                		}
			                	vtab.setLinkType(link.getJoin_type());
			                	vtab.setOther_FkColumns(names);
			                	vtab.setOther_FkName(fk.getName());
		                	}
		                }
					}
				}
			}
			else {
				// A column name unknown to the design table is still added to its table, with no
				// FK handling.
				t.getElements().add(el);
			}
		}
		return map;
	}

	/**
	 * Returns the first table row that matches parent number, owner, name and relationship
	 * (ignoring case) and has no JSON key yet; otherwise null.
	 */
	JDVElement getTable(List<JDVElement> tables, String parentNumber, String owner, String name, String relationship) {
		for (JDVElement el : tables) {
			if (parentNumber.equals(el.getParent_table_number()) &&
					owner.equals(el.getTable_owner()) && name.equals(el.getTable_name()) && 
					relationship.equalsIgnoreCase(el.getRelationship()) && el.getJson_key_name()==null) {
				return el;
			}
		}
		return null;
	}

	/**
	 * First link matching all six names by exact, case-sensitive comparison; null if none.
	 */
	private JDVLink getLink(List<JDVLink> links, String parOwner, String parTable, String chOwner, String chTable, String parColumn, String chColumn) {
		for (JDVLink link : links) {
			if (parOwner.equals(link.getParent_table_owner()) &&
					parTable.equals(link.getParent_table_name()) && chOwner.equals(link.getChild_table_owner()) &&
					chTable.equals(link.getChild_table_name()) &&
					parColumn.equals(link.getFrom_column()) && chColumn.equals(link.getTo_column())) {
				return link;
			}
		}
		return null;
	}
	
	/**
	 * Collects every link between the two tables; returns null instead of an empty list, which
	 * verifyFKSettings checks for.
	 */
	private List<JDVLink> getLinkByTables(List<JDVLink> links, String parOwner, String parTable, String chOwner, String chTable) {
		List<JDVLink> list = new ArrayList<JDVLink>();
		for (JDVLink link : links) {
			if (parOwner.equals(link.getParent_table_owner()) &&
					parTable.equals(link.getParent_table_name()) && chOwner.equals(link.getChild_table_owner()) &&
					chTable.equals(link.getChild_table_name())) {
				list.add(link);
			}
		}
		if (list.size() > 0) {
			return list;
		}
		return null;
	}
	
	/**
	 * Like getLinkByTables but also requires an exact, case-sensitive join type match; null when
	 * nothing matches.
	 */
	private List<JDVLink> getLinkByJoinType(List<JDVLink> links, String parOwner, String parTable, String chOwner, String chTable, String joinType) {
		List<JDVLink> list = new ArrayList<JDVLink>();
		for (JDVLink link : links) {
			if (parOwner.equals(link.getParent_table_owner()) &&
					parTable.equals(link.getParent_table_name()) && chOwner.equals(link.getChild_table_owner()) &&
					chTable.equals(link.getChild_table_name()) && joinType.equals(link.getJoin_type())) {
				list.add(link);
			}
		}
		if (list.size() > 0) {
			return list;
		}
		return null;
	}	

	List<JDVElement> getTables(Connection conn, JDVView view, boolean dba) throws SQLException {
		return getTables(conn, view.getView_owner(), view.getView_name(), dba);
	}

	/**
	 * One element per table row, in table_number order. Rows are converted with propsToVars before
	 * validate, the reverse of the order used for links.
	 */
	List<JDVElement> getTables(Connection conn,  String owner, String name, boolean dba) throws SQLException {
		double dbVersion = getDBVersion();
		// table filters (where clause) are only supported from this version on
		double versionForWhereClause = 22.4; 
		List<JDVElement> res = new ArrayList<JDVElement>();
		String sql = getTablesSQL(dba);
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			// Rows are fetched 100 per round trip.
			ps.setFetchSize(100);
			ps.setString(1, owner);
			ps.setString(2, name);
			try(ResultSet rs = ps.executeQuery()){
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					JDVElement elem = new JDVElement();
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						elem.setProperty(cname, value);
					}
					if (dbVersion < versionForWhereClause ) {
						elem.removeProperty("tableFilter"); 
						elem.removeProperty("WHERE_CLAUSE");
					}

					elem.propsToVars();
					elem.validate();
					res.add(elem);
				}
			}
		}
		return res;
	}

	/**
	 * Imports the view's tables and returns them as JSON under "usedTables", or "{}" when the
	 * design holds no tables.
	 */
	public String getUsedTablesJSON(Connection conn, String owner, String name) throws SQLException, IOException {
		List<JDVElement> tables = getTables(conn, owner, name, isDBA(conn));
		Map<String,Table> map = getTablesMap(conn, tables);
		List<Table> list = new ArrayList<>(map.values());
		if (list.size() > 0 ) {
			try (StringWriter sw = new StringWriter()){
				Transform.transformFromListOfObjects(list, "usedTables", sw, false);
				return sw.toString();
			}
		}
		return "{}";
	}


	/**
	 * One element per view column row, ordered by table_number, converted the same way as the
	 * table rows.
	 */
	List<JDVElement> getColumns(Connection conn, JDVView view, boolean dba) throws SQLException {
		List<JDVElement> res = new ArrayList<JDVElement>();
		String sql = getColumnsSQL(dba);
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			ps.setFetchSize(100);
			String schema = view.getView_owner(); 
			String name = view.getView_name();
			ps.setString(1, schema);
			ps.setString(2, name);
			try(ResultSet rs = ps.executeQuery()){
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					JDVElement elem = new JDVElement();
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						elem.setProperty(cname, value);
					}
					elem.propsToVars();
					elem.validate();
					res.add(elem);
				}
			}
		}
		return res;
	}

	/**
	 * Link rows come back unordered, so getLink returns the first match in database order.
	 */
	List<JDVLink> getLinks(Connection conn, JDVView view, boolean dba) throws SQLException {
		List<JDVLink> res = new ArrayList<JDVLink>();
		String sql = getLinksSQL(dba);
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			ps.setFetchSize(100);
			String schema = view.getView_owner(); 
			String name = view.getView_name();
			ps.setString(1, schema);
			ps.setString(2, name);
			try(ResultSet rs = ps.executeQuery()){
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					JDVLink elem = new JDVLink();
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						elem.setProperty(cname, value);
					}
					elem.validate();
					elem.propsToVars();
					res.add(elem);
				}
			}
		}
		return res;
	}

	/**
	 * Runs generate for this one view, so the result is fully built; null when the object is not a
	 * duality view with a JSON column.
	 */
	public JDVView getJDVView(Connection conn, String schema, String name) throws SQLException, IOException {
		DBObject dbo = new DBObject(true, name, OBJECT_TYPE, schema);
		List<DBObject> list = new ArrayList<DBObject>();
		list.add(dbo);
		List<PropertiesObject>res = generate(conn, list);
		if (res != null && res.size() > 0) return (JDVView)res.get(0);
		return null;
	}	
	
	/**
	 * The same single-view query as generate, but it returns null for a view without a JSON column
	 * instead of skipping it. The view is not built here.
	 */
	private JDVView getDualityView(Connection conn, String schema, String name, boolean dba) throws SQLException {
		String sql = getSQL(dba);
		JDVView view = null;
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			ps.setString(1, schema);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				if (rs.next()){
					view = new JDVView();
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						view.setProperty(cname, value);
					}
					view.validate();
					view.propsToVars();
					if (!"VALID".equalsIgnoreCase(view.getStatus()) && view.getJson_column_name()==null) {
						throw new IllegalStateException("Error - View is invalid and details are not available");
					}
					if (view.getJson_column_name() == null) {
						view = null;
					}
				}
			}
		}
		return view;
	}	
	
	/**
	 * Builds the view but keeps JSON_SCHEMA on it.
	 */
	public JDVView getDualityViewWithJsonSchema(Connection conn, String schema, String name) throws SQLException, IOException {
		boolean dba = isDBA(conn);
		JDVView view = getDualityView(conn, schema, name, dba);
		if (view != null) {
			buildView(conn, view, dba, false);
		}
		return view;
	}
	
	/**
	 * Builds the view and concatenates {"objectType":"JDV_CONTEXT","view":...,"usedTables":[...]};
	 * returns "{}" when the view is not found or has no JSON column.
	 */
	public String getJDVViewAndUsedTablesDetails(Connection conn, String schema, String name) throws SQLException, IOException {
		boolean dba = isDBA(conn);
		JDVView view = getDualityView(conn, schema, name, dba);
		if (view != null ) {
			Map<String, Table> map = buildView(conn, view, dba, true);
			String res = "{\"objectType\":\"JDV_CONTEXT\",";
			res += ("\n\"view\":" + view.toJSONString(true));
			res += (",\n\"usedTables\":" + Transform.getUsedTablesAsJSONArray(map.values())) + "\n}";
			return res;
		}
		return "{}";
	}
	
	String getSQL(boolean dba) {
		// The (+) marks the view side of the join as optional, so each matching object gives a row
		// even without duality view data. Parameters are owner, then object name.
		String sql = 
				 "select o.owner VIEW_OWNER, o.object_name VIEW_NAME,  JSON_COLUMN_NAME,\r\n" + 
						 "ROOT_TABLE_NAME,\r\n" + 
						 "ROOT_TABLE_OWNER,\r\n" + 
						 "ALLOW_INSERT,\r\n" + 
						 "ALLOW_UPDATE,\r\n" + 
						 "ALLOW_DELETE,\r\n" + 
						 "READ_ONLY,\r\n" + 
						 "JSON_SCHEMA, o.EDITIONABLE, o.status STATUS, o.EDITIONABLE EDITIONABLE " + 
						 " from " + (dba?DBA_TABLE : ALL_TABLE) + " v," + (dba?DBA_OBJECTS : ALL_OBJECTS) + 
						 " o \r\n" + 
						 " where O.OWNER = ? and O.OBJECT_NAME = ? \r\n"
						 + " and V.VIEW_OWNER(+) = O.OWNER and V.VIEW_NAME(+) = O.OBJECT_NAME";
		return sql;
	}	
	String getTablesSQL(boolean dba) {
		// The constant object_type column becomes one more property on each table element.
		String sql = "select v.*, 'TABLE' as object_type from \r\n" + 
				(dba? DBA_JDV_TABLES : ALL_JDV_TABLES) + " v \r\n" + 
				"where view_owner = ? and view_name = ? \r\n" + 
				"order by table_number";
		return sql;
	}
	String getColumnsSQL(boolean dba) {
		// Adds object_type 'COLUMN' as a property of each column element.
		String sql = "select v.*, 'COLUMN' as object_type from \r\n" + 
				(dba? DBA_JDV_TAB_COLS : ALL_JDV_TAB_COLS) + " v \r\n" + 
				"where view_owner = ? and view_name = ? \r\n" + 
				"order by table_number";
		return sql;
	}
	String getLinksSQL(boolean dba) {
		// No ORDER BY, so link order is whatever the dictionary returns.
		String sql = "select v.* from \r\n" + 
				(dba? DBA_JDV_LINKS : ALL_JDV_LINKS) + " v \r\n" + 
				"where view_owner = ? and view_name = ? ";
		return sql;
	}	

	/**
	 * Imports the listed tables into the design from JDVUtil.getDesign and maps every table in its
	 * table set by long name. It sets Design.dmInternalsDistDir and MetaFileLoader.DMWEB before
	 * loading; both are static fields and stay changed after the call.
	 */
	static Map<String,Table> getTablesMap(Connection conn, List<JDVElement> tables) throws SQLException {
		Map<String,Table> map = new HashMap<String,Table>();
		//get Metadata
		Design.dmInternalsDistDir = SchemaDDLGenerator.webPath;
		MetaFileLoader.DMWEB = true;
		Design des = JDVUtil.getDesign();
		RelationalDesign relModel = des.getRelationalDesign();
		DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(des);
		handler.init(conn);
		relModel.setSelectedRDBMSSite(handler.getRDBMSSite());
		StorageDesign sd = relModel.getStorageDesign();
		// The storage design is opened before generateDesign imports the tables.
		sd.openStorageDesign();
		
		List<DBObject> objects = getObjectsToImport(tables);
		ImportLogger importLog = new ImportLogger();
		handler.generateDesign(conn, objects, importLog);
		TableSet ts = relModel.getTableSet();			
		Table t;
		for ( int i = 0; i < ts.size(); i++) {								
			t = (Table)ts.getElement(i);
			map.put(t.getLongName(), t);
		}		
		return map;
	}

	private void setDesignTables(List<JDVElement> tables, Map<String, Table> map) {
		Table t;
		for (JDVElement el : tables) {
			t = map.get(el.getLongName());
			if (t != null ) {
				el.setTable(t);
			}
		}
	}
	
	/**
	 * Deduplicates by long name, so a table used several times in one view is imported once.
	 */
	private static List<DBObject> getObjectsToImport(List<JDVElement> tables) {
		List<DBObject> res = new ArrayList<DBObject> ();
		Set<String> set = new HashSet<String>(); 
		for (JDVElement el : tables) {
			if(!set.contains(el.getLongName())) {
				res.add(new DBObject(true, el.getTable_name(), "TABLE", el.getTable_owner()));
				set.add(el.getLongName());
			}
		}
		return res;
	}
	
	/**
	 * Returns {"jsonSchema":...} holding the describe output verbatim, plus "propertiesOrder"
	 * built from the parsed view text when that yields a non-empty ordering. Returns an empty
	 * string when describe gives no row or a null value.
	 */
	public String getJsonSchemaWithOrder(Connection conn, String owner, String name) throws SQLException, IOException {
		String res = "";
		boolean dba = isDBA(conn);
		String sql = "select sys.dbms_json_schema.describe(?,?) from dual"; 
		String jsonSchema = null;
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			// The describe call takes the object name as its first argument and the owner as its
			// second.
			ps.setString(2, owner);
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()){
				if (rs.next()) {
					jsonSchema = rs.getString(1);
				}
			}
		}
		if (jsonSchema != null) {
			String viewDef = getViewDefinitionFromDB(conn, owner, name, dba);
			String ordered = null;
			// The schema returned by describe is embedded verbatim, with or without stored view text.
			res = "{\"jsonSchema\":" + jsonSchema ;
			if(viewDef != null) {
				JDVElement parsedRoot = null;
				if (!isSQLDefinition(viewDef)) {
					parsedRoot = GQLProcessor.getDVRootDefinition(viewDef);
				}
				else {
					parsedRoot = SQLProcessor.getDVRootDefinition(viewDef, owner, name);
				}
				if(parsedRoot != null) {
					// The parsed root is flagged as root before constraints and PK settings are
					// applied.
					parsedRoot.setRootTable(true);
					processSchemaConstraints(conn, owner, parsedRoot);
					checkPKColumnGeneratedOnNull(conn, owner, parsedRoot);
					// Unnested tables are relocated before the tree is turned into an ordering.
					parsedRoot.relocateUnnested();
					ordered = Transform.rootToJsonSchema(parsedRoot);								
				}

				// "propertiesOrder" is added only when an ordering was produced.
			}
			if (ordered != null && !ordered.isEmpty()) {
				res += ",\"propertiesOrder\":"+ ordered;
			}				
			res += "}";			
		}
		return res;
	}
	
	/**
	 * Returns the table elements of the tree in depth-first pre-order, root first; a non-table
	 * root gives an empty list.
	 */
	public List<JDVElement> getTables(JDVElement root) {
		List<JDVElement> tables = new ArrayList<JDVElement>();
		addTables(root, tables);
		return tables;
	}
	
	void addTables(JDVElement table, List<JDVElement> tables) {
		if (table.isTable()) {
			tables.add(table);
			for (JDVElement el : table.getElements()) {
				addTables(el, tables);
			}
		}
	}
	
	/**
	 * Parses a JSON object from text; null or empty text returns null.
	 */
	private static JsonObject getParsedSchema(String json) throws IOException {
		JsonObject jdoc = null;
		if (json!=null && !json.isEmpty()) {
			try(InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))){
				jdoc = Json.createReader(stream).readObject();
			}
		}
		return jdoc;
	}	
	
	/**
	 * Runs describe for each table in the parsed tree and applies the resulting schema to the
	 * table element. Results are cached by long name, so a table used several times is described
	 * once. A table whose describe gives no row, or whose schema parses to null, is queried again
	 * at each occurrence.
	 */
	void processSchemaConstraints(Connection conn, String owner, JDVElement root) throws SQLException, IOException {
		String sql = "select sys.dbms_json_schema.describe(?,?) from dual"; 
		List<JDVElement> tables = getTables(root);
		Map<String,JsonObject> map = new HashMap<String,JsonObject>();	
		
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			JsonObject parsed;
			String longName;
			String schema;
			for (JDVElement table : tables) {
				longName = table.getLongName(owner);
				parsed = map.get(longName);
				if (parsed == null) {
					// The element's owner, upper-cased, is used when present; otherwise the view
					// owner is used as given.
					schema = (table.getTable_owner()!=null? table.getTable_owner().toUpperCase(Locale.ROOT):owner); 
					ps.setString(2, schema);
					ps.setString(1, table.getName().toUpperCase(Locale.ROOT));
					try(ResultSet rs = ps.executeQuery()){
						if(rs != null && rs.next()) {
							String jsonSchema = rs.getString(1);
							parsed = getParsedSchema(jsonSchema);
							map.put(longName, parsed);
						}
					}
				}
				if (parsed != null) {
					table.applyPropertiesFromTableSchema(parsed);
				}
			}
		}
	}
	
	/**
	 * Acts only when the root table has exactly one PK column. The inline PL/SQL function reads
	 * the column from ALL_TAB_COLS, whatever the dba flag. It returns its DEFAULT_ON_NULL value,
	 * or YES for an identity column generated ALWAYS. Example: an identity column GENERATED BY
	 * DEFAULT without ON NULL gives NO. An unknown column also gives NO.
	 */
	void checkPKColumnGeneratedOnNull(Connection conn, String owner, JDVElement root) throws SQLException, IOException {
		String sql = 
			"with FUNCTION alaways_generated (\r\n" + 
			"    T_OWNER IN VARCHAR2, T_NAME IN VARCHAR2, C_NAME IN VARCHAR2\r\n" + 
			") RETURN VARCHAR2 \r\n" + 
			"AS\r\n" + 
			"res varchar2(3) := 'NO';\r\n" + 
			"identity_column boolean := false;\r\n" + 
			"cursor tabcols(oname varchar2, tname varchar2 ,cname varchar2) is\r\n" + 
			" select a.DEFAULT_ON_NULL, a.identity_column from SYS.ALL_TAB_COLS a where \r\n" +
			"  a.owner = oname and a.table_name = tname and a.column_name = cname ;\r\n" +
			"cursor ident_cols(oname varchar2, tname varchar2 ,cname varchar2) is\r\n" +
			" select a.GENERATION_TYPE from SYS.ALL_TAB_IDENTITY_COLS a where \r\n" +
			"  a.owner = oname and a.table_name = tname and a.column_name = cname ;\r\n" +
			" begin\r\n" +
			"  for rec in tabcols(t_owner, t_name, c_name)\r\n" + 
			"    loop\r\n" +
			"        res := rec.DEFAULT_ON_NULL;\r\n" +
			"        identity_column := rec.identity_column = 'YES';\r\n" +
			"    end loop;\r\n" +
			"    if identity_column and 'NO' = res then\r\n" +
			"     for rec in ident_cols(t_owner, t_name, c_name)\r\n" + 
			"        loop\r\n" +
			"            if 'ALWAYS' = rec.GENERATION_TYPE then\r\n" +
			"                res := 'YES';\r\n" +
			"            end if;\r\n" +
			"        end loop;\r\n" +
			"    end if;\r\n" +
			"  return res;\r\n" +
			" end alaways_generated;\r\n" + 
			"SELECT\r\n" + 
			"    alaways_generated(?,?,?) generated\r\n" + 
			"FROM\r\n" + 
			"    DUAL";		
		try(PreparedStatement ps = conn.prepareStatement(sql)){
			List<JDVElement> pkColumns = root.getPKCulumnsList();
			if (pkColumns.size() == 1) {
				JDVElement column = pkColumns.get(0);
				if(column != null) {
					// Owner, table and column names are upper-cased to match the dictionary; the
					// view owner is used when the root has no owner.
					String schema = (root.getTable_owner()!=null? root.getTable_owner().toUpperCase(Locale.ROOT):owner); 
					ps.setString(1, schema);
					ps.setString(2, root.getName().toUpperCase(Locale.ROOT));
					ps.setString(3, column.getColumn_name().toUpperCase(Locale.ROOT));
					try(ResultSet rs = ps.executeQuery()){
						if(rs != null && rs.next()) {
							String generated = rs.getString(1);
							// A YES result marks the single PK column as generated on null.
							if ("YES".equalsIgnoreCase(generated)) {
								column.setGeneratedOnNull(true);
							}
						}
					}
				}
			}
		}
	}	
	
}
