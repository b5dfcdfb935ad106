/*
 * Models one node of a tree that describes a JSON view over relational tables, where each node is
 * either a table or one of its columns, and child tables nest under their parent. Each attribute
 * lives both in the property store inherited from JDVObject and in a mirrored field: setters write
 * both, propsToVars copies the properties into the fields, and several getters lazily reread a
 * property when their field is still null. Tree-level methods walk the elements list recursively
 * to number tables, derive check and key information, reorder children to match a parsed tree, and
 * splice unnested tables into their parent. Callers that fill only the properties need propsToVars
 * or synchPropsToVarsForTree before reading the plain getters.
 */
package oracle.dbtools.jdv.model;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.jdv.ddl.Quoting;
import oracle.dbtools.jdv.ddl.SQLProcessor;

/**
 * The same class serves for both tables and columns, told apart by the object type, so most
 * table-only methods first test isTable and return an empty or null result for a column.
 */
public class JDVElement extends JDVObject implements JDVConstants, PropertiesObject.PropsVarsSynch {

	private String view_owner      = null;
	private String view_name       = null;
	private String table_owner     = null;
	private String table_name      = null;
	private String allow_insert    = null;
	private String allow_update    = null;
	private String allow_delete    = null;
	private String read_only       = null;
	private String has_flex_col    = null;
	private String root_table      = null;
	private String table_number    = null;
	private String parent_table_number = null;
	private String relationship    = null;
	private String column_name     = null;
	private String data_type       = null;
	private String length          = null;
	private String json_key_name   = null;
	private String is_flex_col     = null;
	private String primary_key_pos = null;
	private String etag_pos        = null;
	private String linkType        = null;
	private String pkColumns       = null;
	private String pkName          = null;
	private String fkColumns       = null;
	private String fkName          = null;
	private String other_fkColumns = null;
	private String other_fkName    = null;
	/**
	 * Defaults to "table", so a new element counts as a table until an object type is set; isTable
	 * and isColumn ignore case, which lets the factories store "TABLE" and "COLUMN".
	 */
	private String objectType      = "table";
	private String nested          = null;
	private String unnested        = null;
	private String check           = null;
	private String nestedKey       = null;
	private String commentInRDBMS  = null;
	private String tableFilter     = null;
	private boolean gqlTablefilter = false;
	private String conflictResolutionOnFlex = null;
	private String generatedType = null;
	private String generatedExpression = null;
	private String hidden  = null;

	/**
	 * Created lazily by getElements, so callers never see null; setElements may replace it with a
	 * list the caller still holds.
	 */
	private List<JDVElement> elements = null;
	static final String ELEMENTS = "elements";
	private Table table = null;
	/**
	 * Stays -1, reported as "-1" by getTableId, until initIdForTables numbers the tree; being
	 * transient, it is not kept by Java serialization.
	 */
	private transient int tableId = -1;
	private int parseFrom = 0;
	private int parseTo = 0;
	/**
	 * Derived flag rather than a property of its own: propsToVars, the setProperty override and
	 * setRootTable each recompute or assign it.
	 */
	private boolean rootTable = false;
	/**
	 * Unlike the fields above, required, jsonSchema, description, allOf, tableAlias's cache and
	 * condition are not written into the property store by their setters, except tableAlias.
	 */
	private String required = null;
	private String linkJoinType = null;
	private String jsonSchema = null;
	private String description = null;
	private String allOf = null;
	private String tableAlias = null;
	private boolean generatedOnNull = false;
	private SQLProcessor.Condition condition = null;
	
	/**
	 * Names of the properties this element type carries; the string keys here must match the keys
	 * used by getProperty and the setters, including their mixed casing.
	 */
	public void initPropsList() {
		propsList.add("OBJECT_TYPE");
		propsList.add("VIEW_OWNER");
		propsList.add("VIEW_NAME");
		propsList.add("TABLE_OWNER");
		propsList.add("TABLE_NAME");
		propsList.add("COLUMN_NAME");
		propsList.add("ALLOW_INSERT");
		propsList.add("ALLOW_UPDATE");
		propsList.add("ALLOW_DELETE");
		propsList.add("READ_ONLY");
		propsList.add("HAS_FLEX_COL");
		propsList.add("ROOT_TABLE");
		propsList.add("TABLE_NUMBER");
		propsList.add("PARENT_TABLE_NUMBER");
		propsList.add("RELATIONSHIP");
		propsList.add("DATA_TYPE");
		propsList.add("LENGTH");
		propsList.add("JSON_KEY_NAME");
		propsList.add("IS_FLEX_COL");
		propsList.add("PRIMARY_KEY_POS");
		propsList.add("ETAG_POS");
		propsList.add("LINKTYPE");
		propsList.add("PKCOLUMNS");
		propsList.add("PKNAME");
		propsList.add("FKCOLUMNS");
		propsList.add("FKNAME");
		propsList.add("OTHER_FKCOLUMNS");
		propsList.add("OTHER_FKNAME");
		propsList.add("NESTED");
		propsList.add("UNNESTED");
		propsList.add("NESTEDKEY");
		propsList.add("CHECK");
		propsList.add("conflictResolutionOnFlex");
		propsList.add("generatedType");
		propsList.add("generatedExpression");
		propsList.add("IS_HIDDEN");
		propsList.add("tableFilter");
		propsList.add("tableAlias");
		propsList.add("generatedOnNull");
		propsList.add("commentInRDBMS");
		propsList.add("JSON_SCHEMA");
	}
	/**
	 * Declares a SQL-style type for each property name; "BOOLEAN" entries hold the strings
	 * "true"/"false" or "1"/"0", which getBoolean and the inline checks both accept.
	 */
	public void initDataTypes(){
		
		dataTypes.put("OBJECT_TYPE", "VARCHAR2");
		dataTypes.put("VIEW_OWNER", "VARCHAR2");
		dataTypes.put("VIEW_NAME", "VARCHAR2");
		dataTypes.put("TABLE_OWNER", "VARCHAR2");
		dataTypes.put("TABLE_NAME", "VARCHAR2");
		dataTypes.put("ALLOW_INSERT", "BOOLEAN");
		dataTypes.put("ALLOW_UPDATE", "BOOLEAN");
		dataTypes.put("ALLOW_DELETE", "BOOLEAN");
		dataTypes.put("READ_ONLY", "BOOLEAN");
		dataTypes.put("HAS_FLEX_COL", "BOOLEAN");
		dataTypes.put("ROOT_TABLE", "BOOLEAN");
		dataTypes.put("TABLE_NUMBER", "NUMBER");
		dataTypes.put("PARENT_TABLE_NUMBER", "NUMBER");
		dataTypes.put("RELATIONSHIP", "VARCHAR2");
		dataTypes.put("COLUMN_NAME", "VARCHAR2");
		dataTypes.put("DATA_TYPE", "VARCHAR2");
		dataTypes.put("LENGTH", "NUMBER");
		dataTypes.put("JSON_KEY_NAME", "NVARCHAR2");
		dataTypes.put("IS_FLEX_COL", "BOOLEAN");
		dataTypes.put("PRIMARY_KEY_POS", "NUMBER");
		dataTypes.put("ETAG_POS", "NUMBER");
		dataTypes.put("LINKTYPE", "VARCHAR2");
		dataTypes.put("PKCOLUMNS", "VARCHAR2");
		dataTypes.put("PKNAME", "VARCHAR2");
		dataTypes.put("FKCOLUMNS", "VARCHAR2");
		dataTypes.put("FKNAME", "VARCHAR2");
		dataTypes.put("OTHER_FKCOLUMNS", "VARCHAR2");
		dataTypes.put("OTHER_FKNAME", "VARCHAR2");
		dataTypes.put("NESTED", "BOOLEAN");
		dataTypes.put("NESTEDKEY", "VARCHAR2");
		dataTypes.put("CHECK", "BOOLEAN");
		dataTypes.put("conflictResolutionOnFlex", "VARCHAR2");
		dataTypes.put("generatedType", "VARCHAR2");
		dataTypes.put("generatedExpression", "VARCHAR2");
		dataTypes.put("IS_HIDDEN", "BOOLEAN");
		dataTypes.put("tableFilter","VARCHAR2");
		dataTypes.put("tableAlias","VARCHAR2");
		dataTypes.put("generatedOnNull","BOOLEAN");
		dataTypes.put("commentInRDBMS","VARCHAR2");
		dataTypes.put("JSON_SCHEMA", "JSON");
	}
	
	/**
	 * Maps property names to the camel-case keys used in JSON; this class's entries are added
	 * before the parent's initPropertyToJsonMap runs.
	 */
	public void initPropertyToJsonMap() {
		propToJsonMap.put("OBJECT_TYPE", "objectType");
		propToJsonMap.put("VIEW_OWNER", "viewOwner");
		propToJsonMap.put("VIEW_NAME", "viewName");
		propToJsonMap.put("TABLE_OWNER", "tableOwner");
		propToJsonMap.put("TABLE_NAME", "tableName");
		propToJsonMap.put("ALLOW_INSERT", "allowInsert");
		propToJsonMap.put("ALLOW_UPDATE", "allowUpdate");
		propToJsonMap.put("ALLOW_DELETE", "allowDelete");
		propToJsonMap.put("READ_ONLY", "readOnly");
		propToJsonMap.put("HAS_FLEX_COL", "hasFlexCol");
		propToJsonMap.put("ROOT_TABLE", "rootTable");
		propToJsonMap.put("TABLE_NUMBER", "tableNumber");
		propToJsonMap.put("PARENT_TABLE_NUMBER", "parentTableNumber");
		propToJsonMap.put("RELATIONSHIP", "relationship");
		propToJsonMap.put("COLUMN_NAME", "columnName");
		propToJsonMap.put("DATA_TYPE", "dataType");
		propToJsonMap.put("LENGTH", "length");
		propToJsonMap.put("JSON_KEY_NAME", "jsonKeyName");
		propToJsonMap.put("IS_FLEX_COL", "isFlexCol");
		propToJsonMap.put("PRIMARY_KEY_POS", "primaryKeyPos");
		propToJsonMap.put("ETAG_POS", "etagPos");
		propToJsonMap.put("LINKTYPE", "linkType");
		propToJsonMap.put("PKCOLUMNS", "pkColumns");
		propToJsonMap.put("PKNAME", "pkName");
		propToJsonMap.put("FKCOLUMNS", "fkColumns");
		propToJsonMap.put("FKNAME", "fkName");
		propToJsonMap.put("OTHER_FKCOLUMNS", "otherFkColumns");
		propToJsonMap.put("OTHER_FKNAME", "otherFkName");
		propToJsonMap.put("NESTED", "nested");
		propToJsonMap.put("NESTEDKEY", "nestedKey");
		propToJsonMap.put("UNNESTED", "unnested");
		propToJsonMap.put("CHECK", "check");
		propToJsonMap.put("IS_HIDDEN", "hidden");
		propToJsonMap.put("generatedOnNull", "generatedOnNull");
		propToJsonMap.put("tableFilter", "tableFilter");
		propToJsonMap.put("tableAlias", "tableAlias");
		super.initPropertyToJsonMap();
	}
   
	@Override
	public void propsToVars() {
		objectType = getProperty("OBJECT_TYPE");
		view_owner = getProperty("VIEW_OWNER");
		view_name = getProperty("VIEW_NAME");
		table_owner = getProperty("TABLE_OWNER");
		table_name = getProperty("TABLE_NAME");
		allow_insert = getProperty("ALLOW_INSERT");
		allow_update = getProperty("ALLOW_UPDATE");
		allow_delete = getProperty("ALLOW_DELETE");
		read_only = getProperty("READ_ONLY");
		has_flex_col = getProperty("HAS_FLEX_COL");
		root_table = getProperty("ROOT_TABLE");
		// Here rootTable needs both a table type and a true/"1" ROOT_TABLE, e.g. OBJECT_TYPE
		// "column" with ROOT_TABLE "true" gives false.
		rootTable = "TABLE".equalsIgnoreCase(objectType) && (("true".equalsIgnoreCase(root_table) || "1".equalsIgnoreCase(root_table)));
		table_number = getProperty("TABLE_NUMBER");
		parent_table_number = getProperty("PARENT_TABLE_NUMBER");
		relationship = getProperty("RELATIONSHIP");
		column_name = getProperty("COLUMN_NAME");
		data_type = getProperty("DATA_TYPE");
		length = getProperty("LENGTH");
		json_key_name = getProperty("JSON_KEY_NAME");
		is_flex_col = getProperty("IS_FLEX_COL");
		primary_key_pos = getProperty("PRIMARY_KEY_POS");
		etag_pos = getProperty("ETAG_POS");
		fkColumns = getProperty("FKCOLUMNS");
		other_fkColumns = getProperty("OTHER_FKCOLUMNS");
		linkType = getProperty("LINKTYPE");
		pkColumns = getProperty("PKCOLUMNS");
		pkName = getProperty("PKNAME");
		fkName = getProperty("FKNAME");
		other_fkName = getProperty("OTHER_FKNAME");
		nestedKey = getProperty("NESTEDKEY");
		nested = getProperty("NESTED");
		unnested = getProperty("UNNESTED");
		check = getProperty("CHECK");
		conflictResolutionOnFlex = getProperty("conflictResolutionOnFlex");
		generatedType = getProperty("generatedType");
		generatedExpression = getProperty("generatedExpression");
		hidden = getProperty("IS_HIDDEN");
		tableFilter = getProperty("tableFilter");
		// A missing generatedOnNull property reads as false.
		generatedOnNull = getBoolean(getProperty("generatedOnNull"), false);
		tableAlias = getProperty("tableAlias");
		commentInRDBMS = getProperty("commentInRDBMS");
	}
	
	@Override
	public void setProperty(String key, String value) {
		super.setProperty(key, value);
		if("ROOT_TABLE".equalsIgnoreCase(key)){
			root_table=value;
			rootTable = "true".equalsIgnoreCase(root_table) || "1".equalsIgnoreCase(root_table);
		}
	}
	
	/**
	 * A table is named by its table name and anything else by its column name, so getName can be
	 * null when the matching field is unset.
	 */
	public String getName() {
		if( isTable() ) {
			return getTable_name();
		} else {
			return getColumn_name();
		}
	}
	

	/**
	 * Left empty; each mirroring setter already writes its value into the property store when it
	 * sets the field.
	 */
	public void varsToProps() {
	}   
	
	/**
	 * Each setter below updates the field first and then calls the parent setProperty directly,
	 * bypassing the ROOT_TABLE handling of this class's override.
	 */
	public void setView_owner(String view_owner) {
		this.view_owner = view_owner;
		super.setProperty("VIEW_OWNER", view_owner);
	}
	public void setView_name(String view_name) {
		this.view_name = view_name;
		super.setProperty("VIEW_NAME", view_name);
	}
	public void setTable_owner(String table_owner) {
		this.table_owner = table_owner;
		super.setProperty("TABLE_OWNER", table_owner);
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
		super.setProperty("TABLE_NAME", table_name);
	}
	public void setAllow_insert(String allow_insert) {
		this.allow_insert = allow_insert;
		super.setProperty("ALLOW_INSERT", allow_insert);
	}
	public void setAllow_update(String allow_update) {
		this.allow_update = allow_update;
		super.setProperty("ALLOW_UPDATE", allow_update);
	}
	public void setAllow_delete(String allow_delete) {
		this.allow_delete = allow_delete;
		super.setProperty("ALLOW_DELETE", allow_delete);
	}
	public void setRead_only(String read_only) {
		this.read_only = read_only;
		super.setProperty("READ_ONLY", read_only);
	}
	public void setHas_flex_col(String has_flex_col) {
		this.has_flex_col = has_flex_col;
		super.setProperty("HAS_FLEX_COL", has_flex_col);
	}
	public void setRoot_table(String root_table) {
		this.root_table = root_table;
		super.setProperty("ROOT_TABLE", root_table);
	}
	public void setTable_number(String table_number) {
		this.table_number = table_number;
		super.setProperty("TABLE_NUMBER", table_number);
	}
	public void setParent_table_number(String parent_table_number) {
		this.parent_table_number = parent_table_number;
		super.setProperty("PARENT_TABLE_NUMBER", parent_table_number);
	}
	public void setRelationship(String relationship) {
		this.relationship = relationship;
		super.setProperty("RELATIONSHIP", relationship);
	}
	public String getView_owner() {
		return view_owner;
	}
	public String getView_name() {
		return view_name;
	}
	public String getTable_owner() {
		return table_owner;
	}
	public String getTable_name() {
		return table_name;
	}
	public String getAllow_insert() {
		return allow_insert;
	}
	public String getAllow_update() {
		return allow_update;
	}
	public String getAllow_delete() {
		return allow_delete;
	}
	public String getRead_only() {
		return read_only;
	}
	public String getHas_flex_col() {
		return has_flex_col;
	}
	
	/**
	 * Only tables answer true, and only when HAS_FLEX_COL is "true" or "1" in any case; a null
	 * field is first reloaded from the property.
	 */
	public boolean hasFlexColumn(){
		if(isTable() ){
			if(has_flex_col == null){
				has_flex_col = getProperty("HAS_FLEX_COL");
			}
			if(  (has_flex_col != null && "true".equalsIgnoreCase(has_flex_col)) || ("1".equalsIgnoreCase(has_flex_col) )) {
				return true;
			}
		}
		return false;
	}
	
	public String getRoot_table() {
		return root_table;
	}
	public String getTable_number() {
		return table_number;
	}
	public String getParent_table_number() {
		return parent_table_number;
	}
	public String getRelationship() {
		return relationship;
	}
	
	public void setColumn_name(String column_name) {
		this.column_name = column_name;
		super.setProperty("COLUMN_NAME", column_name);
	}
	
	public void setData_type(String data_type) {
		this.data_type = data_type;
		super.setProperty("DATA_TYPE", data_type);
	}
	
	public void setLength(String length) {
		this.length = length;
		super.setProperty("LENGTH", length);
	}
	
	public void setJson_key_name(String json_key_name) {
		this.json_key_name = json_key_name;
		super.setProperty("JSON_KEY_NAME", json_key_name);
	}
	
	public void setIs_flex_col(String is_flex_col) {
		this.is_flex_col = is_flex_col;
		super.setProperty("IS_FLEX_COL", is_flex_col);
	}
	
	public void setPrimary_key_pos(String primary_key_pos) {
		this.primary_key_pos = primary_key_pos;
		super.setProperty("PRIMARY_KEY_POS", primary_key_pos);
	}
	
	public void setEtag_pos(String etag_pos) {
		this.etag_pos = etag_pos;
		super.setProperty("ETAG_POS", etag_pos);
	}
	
	public String getColumn_name() {
		return column_name;
	}
	public String getData_type() {
		return data_type;
	}
	public String getLength() {
		return length;
	}
	public String getJson_key_name() {
		return json_key_name;
	}
	/**
	 * For a column with no or an empty JSON key name, falls back to the column name; a table with
	 * no key name returns the null or empty key name itself.
	 */
	public String getJson_keyOrColumn_name() {
		if((json_key_name == null || json_key_name.isEmpty()) && isColumn()) {
			return getName();
		}
		return json_key_name;
	}
	public String getIs_flex_col() {
		// Lazily fills the field from IS_FLEX_COL so isFlexColumn works even before propsToVars
		// has run.
		if( is_flex_col == null) {
			is_flex_col = getProperty("IS_FLEX_COL");
		}
		return is_flex_col;
	}
	public String getPrimary_key_pos() {
		return primary_key_pos;
	}
	public String getEtag_pos() {
		return etag_pos;
	}	
	
	public void setLinkType(String linkType) {
		this.linkType = linkType;
		super.setProperty("LINKTYPE", linkType);
	}
	
	public void setPkColumns(String pkColumns) {
		this.pkColumns = pkColumns;
		super.setProperty("PKCOLUMNS", pkColumns);
	}
	
	public void setPkName(String pkName) {
		this.pkName = pkName;
		super.setProperty("PKNAME", pkName);
	}
	
	public void setFkColumns(String fkColumns) {
		this.fkColumns = fkColumns;
		super.setProperty("FKCOLUMNS", fkColumns);
	}
	
	public void setFkName(String fkName) {
		this.fkName = fkName;
		super.setProperty("FKNAME", fkName);
	}
	
	public void setOther_FkColumns(String fkColumns) {
		this.other_fkColumns = fkColumns;
		super.setProperty("OTHER_FKCOLUMNS", fkColumns);
	}
	
	public void setOther_FkName(String fkName) {
		this.other_fkName = fkName;
		super.setProperty("OTHER_FKNAME", fkName);
	}
	
	public void setObjectType(String objectType) {
		this.objectType = objectType;
		super.setProperty("OBJECT_TYPE", objectType);
	}

	public void setNested(String nested) {
		this.nested = nested;
		super.setProperty("NESTED", nested);
	}
	
	public void setUnnested(String nested) {
		this.unnested = nested;
		super.setProperty("UNNESTED", nested);
	}
	
	public void setNestedKey(String nestedKey) {
		this.nestedKey = nestedKey;
		super.setProperty("NESTEDKEY", nestedKey);
	}
	
	public String getLinkType() {
		return linkType;
	}
	
	public String getPkColumns() {
		return pkColumns;
	}
	
	public String getPkName() {
		return pkName;
	}
	
	public String getFkColumns() {
		return fkColumns;
	}
	
	/**
	 * Prefers FKCOLUMNS and falls back to OTHER_FKCOLUMNS only when the first is null or empty;
	 * entries are split on commas without trimming, so "A, B" gives "A" and " B".
	 */
	public String[] getForeignKeyColumns() {
		String[] cols = new String[] {};
		if(isTable()) {
			String fcols = getFkColumns();
			if( fcols == null || fcols.isEmpty() ) {
				fcols = getOther_FkColumns();
			}
			if( fcols != null && !fcols.isEmpty() ) {
				return fcols.split(",");
			}
		}
		return cols;
	}
	
	/**
	 * Builds primary key column names ordered by their 1-based key position. Each name is inserted
	 * after every name whose position is not greater than its own, so the order in which columns
	 * are seen does not matter. A position of "0" means not part of the key and is skipped. A
	 * position that is not a number is logged and skipped. Returns an empty array for a column
	 * element.
	 */
	public String[] getPKColumns() {
		// Trace: columns X at position 2 then Y at 1; X goes in at index 1, giving [___, X]; Y
		// stops at index 1 because 2 > 1, giving [___, Y, X]; removing the placeholder leaves [Y,
		// X]. Equal positions keep the order they were seen in because the scan passes over
		// entries with position <= the new one.
		String[] cols = new String[] {};
		if(!isTable()) return cols;
		List<String> list = new ArrayList<>();
		// placeholder at index 0 so that key columns start at index 1
		list.add("___");
		List<Integer> positions = new ArrayList<>();
		// Matches the placeholder name so both lists shift together; the scan starts at index 1,
		// so this 0 is never compared.
		positions.add(0);
		for (JDVElement el : getElements()) {
			if( !el.isTable()) {
				String pos = el.getPrimary_key_pos();
				if( pos != null && !"0".equals(pos)) {
					try {
						int position = Integer.valueOf(pos);
						int index = 1;
						while( index < positions.size() && positions.get(index) <= position) {
							index++;
						}
						positions.add(index, position);
						list.add(index, el.getName());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		list.remove(0);
		return list.toArray(cols);
	}
	
	/**
	 * Returns matching direct children in their element order, not in key position order as
	 * getPKColumns does.
	 */
	public List<JDVElement> getPKCulumnsList() {
		List<JDVElement> res= new ArrayList<>();
		if(isTable()) {
			for (JDVElement el : getElements()) {
				// Operator precedence makes this (column with a key position other than "0") OR key
				// name "_id" OR nested key "_id"; the last two match child tables too.
				if(el.isColumn() && el.getPrimary_key_pos() != null && !"0".equals(el.getPrimary_key_pos()) || "_id".equals(el.getJson_key_name()) || "_id".equals(el.getNestedKey())) {
					res.add(el);
				}
			}
		}
		return res;
	}
	
	public String getFkName() {
		return fkName;
	}
	
	public String getOther_FkColumns() {
		return other_fkColumns;
	}
	
	public String getOther_FkName() {
		return other_fkName;
	}
	
	public String getObjectType() {
		return objectType;
	}
	
	public String getUnnested() {
		if(unnested == null) {
			unnested = getProperty("UNNESTED");
		}
		return unnested;
	}
	
	
	
	public String getNested() {
		return nested;
	}
	
	public String getNestedKey() {
		return nestedKey;
	}
	
	/**
	 * Lazily creates the child list, so an element that never had children reports an empty list.
	 */
	public List<JDVElement> getElements() {
		if (elements == null) {
			elements = new ArrayList<>();
		}
		return elements;
	}
	
	public void setElements(List<JDVElement> elements) {
		this.elements = elements;
	}
	
	
	@Override
	public List<PropertiesObject.CollectionDescriptor> getCollectionDescriptors() {
		List<PropertiesObject.CollectionDescriptor> list = new ArrayList<>();
		PropertiesObject.CollectionDescriptor cd = new PropertiesObject.CollectionDescriptor();
		cd.name = ELEMENTS;
		cd.coll = this::getElements;
		list.add(cd);
		return list;
	}
	
	public PropertiesObject createObjectForCollection(String collName){
		// The collection name is matched ignoring case; other names fall through to the parent.
		if( collName != null && ELEMENTS.equalsIgnoreCase(collName) ) {
			return new JDVElement();
		}
		return super.createObjectForCollection(collName);
	}
	
	public void addObject(String collName,PropertiesObject obj) {
		// Only JDVElement instances are added to the children; anything else for "elements" goes
		// to the parent's addObject.
		if( collName != null && ELEMENTS.equalsIgnoreCase(collName) && (obj instanceof JDVElement)) {
			 getElements().add( (JDVElement) obj);
		} else {
			super.addObject(collName, obj);
		}
		
	}
	
	/**
	 * When objectType was cleared by propsToVars it is reread from OBJECT_TYPE; if that is also
	 * absent, neither isTable nor isColumn is true.
	 */
	public boolean isTable() {
		if (objectType == null) {
			objectType = getProperty("OBJECT_TYPE");
		}
		return "table".equalsIgnoreCase(objectType);
	}
	
	public boolean isColumn() {
		if (objectType == null) {
			objectType = getProperty("OBJECT_TYPE");
		}
		return "column".equalsIgnoreCase(objectType);
	}
	
	
	/**
	 * Builds owner.table for a table and owner.table.column for anything else; with no owner the
	 * prefix is omitted, e.g. "EMP.ENAME".
	 */
	public String getLongName() {
		String longName = "";
		if (getTable_owner() != null) {
			longName = getTable_owner() + ".";
		}
		longName = longName + getTable_name();
		if (isTable()) {
			return longName;
		}
		return longName + "." + getColumn_name();
	}
	
	/**
	 * Same as getLongName but a null owner is replaced by defaultOwner, e.g. defaultOwner "HR"
	 * gives "HR.EMP".
	 */
	public String getLongName(String defaultOwner) {
		String longName = "";
		if (getTable_owner() != null) {
			longName = getTable_owner() + ".";
		} else {
			longName = defaultOwner + ".";
		}
		longName = longName + getTable_name();
		if (isTable()) {
			return longName;
		}
		return longName + "." + getColumn_name();
	}
	
	public Table getTable() {
		return table;
	}
	
	public void setTable(Table table) {
		this.table = table;
	}
	
	/**
	 * Precondition: every child table must have a table number, because equals is called on the
	 * child's value; a null argument simply finds no match.
	 */
	public JDVElement getChildTableWithNumber(String number) {
		for (JDVElement el : getElements()) {
			if(el.isTable() && el.getTable_number().equals(number) ) {
				return el;
			}
		}
		return null;
	}
	
	/**
	 * Matches exactly and case-sensitively on owner, name and relationship; relationship must be
	 * non-null and each child table needs an owner and a name.
	 */
	public JDVElement getChildTable(String owner, String name, String relationship) {
		for (JDVElement el : getElements()) {
			if(el.isTable() && el.getTable_owner().equals(owner) && el.getTable_name().equals(name) && relationship.equals(el.getRelationship()) ) {
				return el;
			}
		}
		return null;
	}
	
	/**
	 * Looks only at direct non-table children and matches the exact string "1", so a position
	 * stored as "01" is not found.
	 */
	public JDVElement getFirstPKColumn() {
		for (JDVElement el : getElements()) {
			if(!el.isTable() && "1".equals(el.getPrimary_key_pos()) ) {
				return el;
			}
		}
		return null;
	}
	
	
	/**
	 * CHECK is computed from ETAG_POS before ETAG_POS is removed, so this order is required;
	 * swapping them would always give "false". Only the property store is trimmed; the mirrored
	 * fields keep their values.
	 */
	public void clearRedundantProperties() {
		String val = getProperty("OBJECT_TYPE");
		if ("column".equalsIgnoreCase(val)) {
			setCheck( String.valueOf(getProperty("ETAG_POS") != null));
			removeProperty("TABLE_OWNER");
			removeProperty("TABLE_NAME");
			removeProperty("ALLOW_INSERT");
			removeProperty("ALLOW_DELETE");
			removeProperty("ETAG_POS");
		}
		removeProperty("VIEW_OWNER");
		removeProperty("VIEW_NAME");
		removeProperty("TABLE_NUMBER");
		removeProperty("PARENT_TABLE_NUMBER");
		removeProperty("LENGTH");	
		removeProperty("ROOT_TABLE");
		removeProperty("READ_ONLY");
	}
	
	/**
	 * Runs the parent's validation first, then derives CHECK for columns from the etag field and,
	 * for tables, copies a legacy WHERE_CLAUSE property into tableFilter.
	 */
	public void validate() {
		super.validate();
		if (isColumn()) {
			if (etag_pos != null) {
				check = "true";
				setProperty("CHECK", "true");
			}
		} else if (isTable()) {
			// This local shadows the tableFilter field, so only the property changes here; the
			// field picks it up on the next propsToVars.
			String tableFilter = getProperty("WHERE_CLAUSE");
			if(tableFilter != null) {
				setProperty("tableFilter", tableFilter);
			}
		}
	}
	
	/**
	 * A column reports "true" when it has an etag position or its check is "true" or "1"; any
	 * other case, including every table, returns the raw stored value, which may be null or "1".
	 */
	public String getCheck() {
		if ("COLUMN".equalsIgnoreCase(objectType) && (etag_pos != null || "true".equalsIgnoreCase(check) || "1".equalsIgnoreCase(check))) {
			return "true";
		}
		return check;
	}
	
	public void setCheck(String check) {
		this.check = check;
		super.setProperty("CHECK", check);
	}
	
	/**
	 * Factories that store upper-case object types; both go through the mirroring setters, so
	 * fields and properties agree from the start.
	 */
	public static JDVElement createTable(String owner, String name) {
		JDVElement el = new JDVElement();
		el.setObjectType("TABLE");
		el.setTable_name(name);
		el.setTable_owner(owner);
		return el;
	}
	
	public static JDVElement createColumn(String name) {
		JDVElement el = new JDVElement();
		el.setObjectType("COLUMN");
		el.setColumn_name(name);
		return el;
	}
	
	/**
	 * Uses only its argument, not this element's children. Elements without a JSON key name are
	 * skipped, and a later element with the same key replaces an earlier one.
	 */
	public Map<String, JDVElement> getElmentsMap(final List<JDVElement> elements) {
		final Map<String, JDVElement> map = new HashMap<>();
		if (elements != null) {
			for (final JDVElement el : elements) {
				final String key = el.getJson_key_name();
				if (key != null) {
					map.put(key, el);
				}
			}
		}
		return map;
	}
	
	public String getTableId() {
		return String.valueOf(tableId);
	}
	
	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
	
	/**
	 * Numbers tables in depth-first pre-order starting at id, e.g. root with children A (which
	 * holds B) and C gives root=id, A=id+1, B=id+2, C=id+3.
	 */
	public void initIdForTables(int id) {
		int _id=id;
		for (JDVElement table: this.getAllTables()) {
			table.setTableId(_id);
			_id++;
		}
	}
	
	public List<JDVElement> getAllTables(){
		List<JDVElement> tables = new ArrayList<>();
		addTables(tables);
		return tables;
	}

	/**
	 * Descends only through table elements; columns are never added or visited, and called on a
	 * column it adds nothing.
	 */
	private void addTables(List<JDVElement> tables) {
		if(this.isTable()) {
			tables.add(this);
			for (JDVElement element : this.getElements()) {
				element.addTables(tables);
			}
		}
	}
	
	/**
	 * A column is part of the key when its position is non-null, non-empty and not "0"; tables
	 * always answer false.
	 */
	public boolean isPkColumn() {
		if(!this.isTable()) {
			return this.getPrimary_key_pos() != null && (!this.getPrimary_key_pos().isEmpty()) && !"0".equals(this.getPrimary_key_pos()); 
		}
		return false;
	}
	
	/**
	 * Recurses into child tables first, then marks this table "true" only if no direct non-key
	 * column reports check "false". A column whose check is null counts as not false, and child
	 * tables' results do not affect the parent.
	 */
	public void validateTableCheckFromDatabase() {
		int count =0;
		if(this.isTable()) {
			for (JDVElement el : getElements()) {
				if(el.isTable()) {
					el.validateTableCheckFromDatabase();
				}else {
					if(!el.isPkColumn()) {
						if(el.getCheck()!= null && "false".equals(el.getCheck()) ) {
							count++;
						}
					}
					
				}
			}
			if(count==0) {
				this.setCheck("true");
			}else {
				this.setCheck("false");
			}
			
		}
	}
	
	/**
	 * Returns the first direct column whose IS_FLEX_COL is "true" or "1", or null for a column
	 * element or a table without one.
	 */
	public JDVElement getFlexColumn() {
		if(this.isTable()) {
			for (JDVElement el : getElements()) {
				if(el.isColumn() && getBoolean(el.getIs_flex_col(), false)) {
					return el;
				}
			}
		}
		return null;
	}
	
	/**
	 * defValue is used only for null; any non-null string other than "true" or "1" (ignoring case)
	 * gives false, e.g. "yes" is false.
	 */
	private static boolean getBoolean(String value, boolean defValue) {
		if(value == null) {
			return defValue;
		}
		return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value);
	}
	public String getConflictResolutionOnFlex() {
		return this.conflictResolutionOnFlex;
	}
	public void setConflictResolutionOnFlex(String conflictResolutionOnFlex) {
		this.conflictResolutionOnFlex = conflictResolutionOnFlex;
		super.setProperty("conflictResolutionOnFlex", conflictResolutionOnFlex);
	}
	
	public boolean isFlexColumn() {
		return isColumn() && getBoolean(getIs_flex_col(), false);
	}
	
	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}
	
	public void setCommentInRDBMS(String commentInRDBMS) {
		this.commentInRDBMS = commentInRDBMS;
		super.setProperty("commentInRDBMS", commentInRDBMS);
	}
	
	
	/**
	 * Migrates a legacy WHERE_CLAUSE into tableFilter the first time it is read; once the field is
	 * set the property is no longer consulted.
	 */
	public String getTableFilter() {
		if (tableFilter == null) {
    		tableFilter = getProperty("WHERE_CLAUSE");
			if( tableFilter != null ) {
				setProperty("tableFilter", tableFilter);
			}
		}
		return tableFilter;
	}
	
	public void setTableFilter(String tableFilter) {
		this.tableFilter = tableFilter;
		super.setProperty("tableFilter", tableFilter);
	}
	
	/**
	 * getTableFilter must run before WHERE_CLAUSE is removed, otherwise a filter stored only under
	 * that key would be lost from the output.
	 */
	public String toJSONString(boolean excludeNulls) {
		getTableFilter();
		removeProperty("WHERE_CLAUSE");
		return super.toJSONString(excludeNulls);
	}
	
	public int getParseFrom() {
		return parseFrom;
	}
	
	public void setParseFrom(int parseFrom) {
		this.parseFrom = parseFrom;
	}
	
	public int getParseTo() {
		return parseTo;
	}
	
	public void setParseTo(int parseTo) {
		this.parseTo = parseTo;
	}
	
	/**
	 * True only for a table whose NESTED is "true" or "1" and that also has a JSON key name.
	 */
	public boolean isNested() {
		if( isTable() && getBoolean(getNested(), false) && getJson_key_name() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Syncs this element and then every descendant; columns get a plain propsToVars, tables
	 * recurse.
	 */
	public void synchPropsToVarsForTree() {
		propsToVars();
		for (JDVElement el: this.getElements()) {
			if(el.isTable()) {
				el.synchPropsToVarsForTree();
			}else {
				el.propsToVars();
			}
		}
	}
	
	/**
	 * Compares the source's column name with each flex column's name after Quoting.unQuote and
	 * ignoring case; returns the first match among direct children only.
	 */
	public JDVElement getFlexElementByColumnName(JDVElement source) {
		if(this.isTable()) {
			String columnName = source.getColumn_name();
			columnName = Quoting.unQuote(columnName);
			if(columnName != null) {
				for (JDVElement el : getElements()) {
					if(el.isColumn() && el.isFlexColumn()) {
						String name = Quoting.unQuote(el.getColumn_name());
						if(columnName.equalsIgnoreCase(name)) {
							return el;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Matching is by JSON alias, so a column is found by its key name or, without one, by its
	 * column name; comparison is after unquoting and ignores case.
	 */
	public JDVElement getColumnElementByJsonAlias(JDVElement source) {
		if(this.isTable()) {
			String columnName = source.getJsonAlias();
			columnName = Quoting.unQuote(columnName);
			if(columnName != null) {
				for (JDVElement el : getElements()) {
					if(el.isColumn()) {
						String name = Quoting.unQuote(el.getJsonAlias());
						if(columnName.equalsIgnoreCase(name)) {
							return el;
						}
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Looks up a direct column child by name after unquoting both sides, ignoring case; used by
	 * applyPropertiesFromTableSchema for schema property keys.
	 */
	public JDVElement getColumnElementByName(String cname) {
		if(this.isTable()) {
			String columnName = cname;
			columnName = Quoting.unQuote(columnName);
			if(columnName != null) {
				for (JDVElement el : getElements()) {
					if(el.isColumn()) {
						String name = Quoting.unQuote(el.getColumn_name());
						if(columnName.equalsIgnoreCase(name)) {
							return el;
						}
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * The search key is the unquoted jsonKey or, when that is null, the unquoted table name; each
	 * child table is keyed the same way, by its JSON key name or else its table name. On this path
	 * the owner is not compared, e.g. key "dept" matches a child with JSON key "DEPT" whatever its
	 * owner.
	 */
	public JDVElement getTableByNames(String jsonKey, String tableOwner, String tableName) {
		if(this.isTable()) {
			String name = tableName;
			if(name != null) {
				name = Quoting.unQuote(name);
			}
			String key=jsonKey;
			if(key != null) {
				key = Quoting.unQuote(key);
			}else {
				key = name;
			}
			for (JDVElement el : getElements()) {
				if(el.isTable()) {
					String elKey = el.getJson_key_name();
					if(elKey == null) {
						elKey = el.getTable_name();
					}
					if(elKey != null) {
						elKey = Quoting.unQuote(elKey);
						if(key != null && key.equalsIgnoreCase(elKey)) {
							return el;
						}
					}else {
						String elName = el.getTable_name();
						elName = Quoting.unQuote(elName);
						if(elName.equalsIgnoreCase(name)) {
							if(tableOwner != null) {
								String owner = Quoting.unQuote(tableOwner);
								String elOwner = el.getTable_owner();
								if(elOwner != null) {
									elOwner = Quoting.unQuote(elOwner);
								}
								if(owner.equalsIgnoreCase(elOwner)) {
									return el;
								}
							}else {
								return el;
							}
						}
					}	
				}
				
			}
		}
		return null;
	}

	/**
	 * Reads UNNESTED lazily via getUnnested; missing means false.
	 */
	public boolean isUnnested() {
		return getBoolean(getUnnested(), false);
	}
	
	public boolean isRootTable() {
		return rootTable;
	}
	
	/**
	 * The property write goes through the setProperty override, which sets rootTable to true; the
	 * assignment after it is what finally decides the field's value.
	 */
	public void setRootTable(boolean rootTable) {
		setProperty("ROOT_TABLE", "true");
		this.rootTable = rootTable;
	}
	
	/**
	 * Root tables and unnested tables have no alias and return null; every other element uses its
	 * JSON key name or, without one, its name.
	 */
	public String getJsonAlias() {
		if(!isRootTable() && !(isTable() && isUnnested())) {
			if(json_key_name != null) {
				return json_key_name;
			}else {
				return getName();
			}
		}
		return null;
	}
	
	/**
	 * Reorders this element's children to follow parsedTable's order: each parsed child is matched
	 * to an existing one, matched children come first in parsed order, and the unmatched existing
	 * children follow in their old order. Parsed children with no match are not added. Example:
	 * existing [a, b, c] with parsed [c, a] gives [c, a, b].
	 */
	public void reorderTree(JDVElement parsedTable, boolean graphQLFilter) {
		if(parsedTable.isTable() ) {
			List<JDVElement> temp = new ArrayList<>();
			// Set keyed by object identity, so two distinct children that compare equal are still
			// tracked separately.
			Set<JDVElement> map = Collections.newSetFromMap(new IdentityHashMap<>());
			if(parsedTable.getTableFilter() != null) {
				this.setTableFilter(parsedTable.getTableFilter());
				this.setGqlTablefilter(graphQLFilter);
			}
			for (JDVElement el : parsedTable.getElements()) {
				if(el.isTable()) {
					JDVElement table = getTableByNames(el.getJson_key_name(), el.getTable_owner(), el.getTable_name());
					if(table != null) {
						temp.add(table);
						// Tracked by identity so the second loop can tell which existing children
						// were already placed.
						map.add(table);
						// The recursive call already copies the child's filter with the caller's
						// graphQLFilter flag; the lines below then mark it as a GraphQL filter
						// regardless.
						table.reorderTree(el, graphQLFilter);
						if(el.getTableFilter() != null) {
							table.setTableFilter(el.getTableFilter());
							table.setGqlTablefilter(true);
						}
					}
				}else {
					if(el.isColumn()) {
						// Columns are matched by JSON alias; a nested key given in the parsed
						// column is carried over, while a null one leaves the existing value.
						JDVElement column = getColumnElementByJsonAlias(el);
						if(column != null) {
							temp.add(column);
							map.add(column);
							if(el.getNestedKey() != null) {
								column.setNestedKey(el.getNestedKey());
							}
						}
					}
				}
			}
			for (JDVElement el : this.getElements()) {
				if(!map.contains(el)) {
					temp.add(el);
				}
			}
			// The list is cleared and refilled in place rather than replaced, so anyone holding
			// the same list sees the new order.
			this.getElements().clear();
			this.getElements().addAll(temp);
		}
	}
	
	
	
	/**
	 * Works bottom-up: each child table is processed first, then an unnested child is replaced by
	 * its own children in its position. Example: [x, T(unnested: y, z), w] becomes [x, y, z, w];
	 * the unnested table itself is dropped from the list.
	 */
	public void relocateUnnested() {
		List<JDVElement> temp = new ArrayList<>();
		for (JDVElement el : this.getElements()) {
			if(el.isTable() ) {
				el.relocateUnnested();
				if(el.isUnnested()) {
					temp.addAll(el.getElements());
				}else {
					temp.add(el);
				}
			}else {
				temp.add(el);
			}
		}
		this.getElements().clear();
		this.getElements().addAll(temp);
	}
	public String getRequired() {
		return required;
	}
	public void setRequired(String required) {
		this.required = required;
	}
	public boolean isGqlTablefilter() {
		return gqlTablefilter;
	}
	public void setGqlTablefilter(boolean gqlTablefilter) {
		this.gqlTablefilter = gqlTablefilter;
	}
	
	public String getLinkJoinType() {
		if(linkJoinType == null) {
			linkJoinType = getProperty("linkJoinType");
		}
		return linkJoinType;
	}

	/**
	 * Sets both the join type and the link type, in fields and properties, so either getter sees
	 * the same value.
	 */
	public void setLinkJoinType(String linkJoinType) {
		this.linkJoinType = linkJoinType;
		this.linkType = linkJoinType;
		setProperty("linkJoinType", linkJoinType);
		setProperty("LINKTYPE", linkJoinType);
	}
	
	/**
	 * Upper-cases with Locale.ROOT so the comparison in isOneToOneCardinality does not depend on
	 * the default locale.
	 */
	Set<String> getPKColumnNames(){
		Set<String> names = new HashSet<>();
		for (JDVElement el : getElements()) {
			if(el.isColumn()) {
				String pkPos = el.getPrimary_key_pos();
				if(pkPos != null && !"0".equals(pkPos)) {
					names.add(el.getName().toUpperCase(Locale.ROOT));
				}
			}
		}
		return names;
	}
	
	/**
	 * True when FKCOLUMNS lists as many names as this table has key columns and each trimmed,
	 * upper-cased name is a key column, e.g. key {ID} with FKCOLUMNS "id" is true, "ID,DEPT_ID" is
	 * false. OTHER_FKCOLUMNS is not used, and no key columns or no FK columns gives false.
	 */
	public boolean isOneToOneCardinality() {
		if(this.isTable()) {
			Set<String> pkNames = getPKColumnNames();
			if(pkNames.size() > 0) {
				String cols = this.getFkColumns();
				if(cols != null && !cols.isEmpty()) {
					String[] names = cols.split(",");
					if(names.length == pkNames.size()) {
						for (String name : names) {
							if(!pkNames.contains(name.trim().toUpperCase(Locale.ROOT))) {
								return false;
							}	
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public String getJsonSchema() {
		return jsonSchema;
	}
	public void setJsonSchema(String jsonSchema) {
		this.jsonSchema = jsonSchema;
	}
	/**
	 * Reads a JSON-schema-like object, where getJsonObject returns null when "properties" is
	 * absent; each key is matched to a column by name and non-object values are skipped.
	 */
	public void applyPropertiesFromTableSchema(JsonObject jobj) {
		if(this.isTable()) {
			JsonObject props = jobj.getJsonObject("properties");
			if( props != null) {
				for (Map.Entry<String, JsonValue> item : props.entrySet()) {
					JDVElement col = getColumnElementByName(item.getKey());
					if( col != null && item.getValue() instanceof JsonObject) {
						JsonObject valObject =  (JsonObject) item.getValue();
						JsonValue description = valObject.get("description");
						if(description != null) {
							// JsonValue.toString gives JSON text, so a string description arrives
							// with its quotes and is passed through Quoting.unQuote; allOf is kept
							// as raw JSON text.
							col.setDescription(Quoting.unQuote(description.toString()));
						}
						JsonValue allOf = valObject.get("allOf");
						if(allOf != null) {
							col.setAllOf(allOf.toString());
						}
					}
				}
			}
		}

	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAllOf() {
		return allOf;
	}
	public void setAllOf(String allOf) {
		this.allOf = allOf;
	}
	
	/**
	 * Lazily filled from the tableAlias property; setTableAlias writes the property before the
	 * field.
	 */
	public String getTableAlias() {
		if(tableAlias == null) {
			tableAlias= getProperty("tableAlias");
		}
		return tableAlias;
	}
	public void setTableAlias(String tableAlias) {
		setProperty("tableAlias", tableAlias);
		this.tableAlias = tableAlias;
	}
	
	/**
	 * These four test presence in the property store, not the mirrored fields, so they tell an
	 * unset value from one set to "false".
	 */
	public boolean isCheckSet() {
		return getProperty("CHECK") != null;
	}
	
	public boolean isUpdateSet() {
		return getProperty("ALLOW_UPDATE") != null;
	}
	
	public boolean isInsertSet() {
		return getProperty("ALLOW_INSERT") != null;
	}
	
	public boolean isDeleteSet() {
		return getProperty("ALLOW_DELETE") != null;
	}
	
	public boolean isGeneratedOnNull() {
		return generatedOnNull;
	}
	/**
	 * Stored in properties as "true" or "false", the form propsToVars reads back through
	 * getBoolean.
	 */
	public void setGeneratedOnNull(boolean generatedOnNull) {
		this.generatedOnNull = generatedOnNull;
		setProperty("generatedOnNull", generatedOnNull?"true":"false");
	}
	
	public SQLProcessor.Condition getCondition() {
		return condition;
	}
	
	public void setCondition(SQLProcessor.Condition condition) {
		this.condition = condition;
	}
	
	/**
	 * The getter and setter are named generateType but use the generatedType field and property.
	 */
	public String getGenerateType() {
		return generatedType;
	}
	
	public void setGenerateType(String generateType) {
		setProperty("generatedType", generateType);
		this.generatedType = generateType;
	}
	
	public String getGeneratedExpression() {
		return generatedExpression;
	}
	
	public void setGeneratedExpression(String generatedExpression) {
		setProperty("generatedExpression", generatedExpression);
		this.generatedExpression = generatedExpression;
	}
	
	/**
	 * Lazily loaded from IS_HIDDEN; stays null when the property is absent.
	 */
	public String getHidden() {
		if(this.hidden == null) {
			this.hidden = getProperty("IS_HIDDEN");
		}
		return this.hidden;
	}

	public void setHidden(String hidden) {
		setProperty("IS_HIDDEN", hidden);
		this.hidden = hidden;
	}
	
	/**
	 * An element counts as generated whenever generatedType is non-empty; generatedExpression is
	 * not consulted.
	 */
	public boolean isGenerated() {
		return generatedType != null && !generatedType.isEmpty();
	}

	
}
