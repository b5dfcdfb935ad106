/*
 * Holds one duality view's properties plus its definition tree. Properties arrive from the
 * dictionary or from JSON into the generic map. validate normalises EDITIONABLE, and propsToVars
 * copies the map into typed fields, which the getters and applyViewOwnerToTables read. The
 * definition is created on demand while JSON is read and is written back after the plain
 * properties.
 */
package oracle.dbtools.jdv.model;

import oracle.dbtools.crest.model.PropertiesObject;

/**
 * A JSON-relational duality view: its properties (as the dictionary view of duality views gives
 * them, or as read from JSON) and its definition, the tree of the tables and columns it shows.
 */
public class JDVView extends JDVObject implements PropertiesObject.PropsVarsSynch {

	static final String DEFINITION = "definition";

	private String view_owner;
	private String view_name;
	private String status;
	private String json_column_name;
	private String editionable;
	private JDVElement definition;
	private String commentInRDBMS;
	private JDVElement parsedRoot;

	@Override
	public void initPropsList() {
		propsList.add("VIEW_OWNER");
		propsList.add("VIEW_NAME");
		propsList.add("EDITIONABLE");
		propsList.add("commentInRDBMS");
	}

	@Override
	public void initDataTypes() {
		// JSON_SCHEMA holds JSON text and is written unquoted; the definition is written
		// separately through appendObjects.
		dataTypes.put(DEFINITION, "PropertiesObject");
		dataTypes.put("JSON_SCHEMA", JSON);
	}

	@Override
	public void initPropertyToJsonMap() {
		propToJsonMap.put("VIEW_OWNER", "viewOwner");
		propToJsonMap.put("VIEW_NAME", "viewName");
		propToJsonMap.put("EDITIONABLE", "editionable");
		propToJsonMap.put("STATUS", "status");
		propToJsonMap.put("JSON_COLUMN_NAME", "jsonColumnName");
		propToJsonMap.put("ROOT_TABLE_OWNER", "rootTableOwner");
		propToJsonMap.put("ROOT_TABLE_NAME", "rootTableName");
	}

	/** The dictionary gives EDITIONABLE as Y or N: it is kept as true or false. */
	@Override
	public void validate() {
		String ed = getProperty("EDITIONABLE");
		// "y" becomes "true" and "N" becomes "false"; any other value, or none, is left as it is.
		if ("Y".equalsIgnoreCase(ed) || "N".equalsIgnoreCase(ed)) {
			setProperty("EDITIONABLE", String.valueOf("Y".equalsIgnoreCase(ed)));
		}
	}

	@Override
	public void propsToVars() {
		view_owner = getProperty("VIEW_OWNER");
		view_name = getProperty("VIEW_NAME");
		status = getProperty("STATUS");
		json_column_name = getProperty("JSON_COLUMN_NAME");
		editionable = getProperty("EDITIONABLE");
		commentInRDBMS = getProperty("commentInRDBMS");
	}

	public String getStatus() {
		return status;
	}

	public String getJson_column_name() {
		return json_column_name;
	}

	public void setDefinition(JDVElement definition) {
		this.definition = definition;
	}

	public JDVElement getDefinition() {
		return definition;
	}

	public String getView_owner() {
		return view_owner;
	}

	public String getView_name() {
		return view_name;
	}

	public void setCommentInRDBMS(String commentInRDBMS) {
		this.commentInRDBMS = commentInRDBMS;
		// The field and the property are kept in step; a null comment removes the property.
		setProperty("commentInRDBMS", commentInRDBMS);
	}

	public JDVElement getParsedRoot() {
		return parsedRoot;
	}

	public void setParsedRoot(JDVElement parsedRoot) {
		this.parsedRoot = parsedRoot;
	}

	/**
	 * Read from the property map directly, so no propsToVars call is needed first.
	 */
	public String getJson_schema() {
		return getProperty("JSON_SCHEMA");
	}

	@Override
	void appendObjects(StringBuilder sb, boolean excludeNulls) {
		if (definition != null) {
			// definition has no JSON mapping, so it is written under that name.
			appendKey(sb, DEFINITION);
			sb.append(definition.toJSONString(excludeNulls));
		}
	}

	/** Gives every table of the definition the owner of the view. */
	public void applyViewOwnerToTables() {
		if (definition != null) {
			for (JDVElement table : definition.getAllTables()) {
				// Uses the field, so propsToVars must have run first; otherwise every table is
				// given null.
				table.setView_owner(view_owner);
			}
		}
	}

	public boolean hasCommentInRdbmsDefined() {
		return commentInRDBMS != null && !commentInRDBMS.isEmpty();
	}

	public String getEditionable() {
		return editionable;
	}

	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}

	/** The definition, made when the JSON of the view gives it. */
	@Override
	public PropertiesObject getObjectForProperty(String name) {
		if (DEFINITION.equals(name)) {
			// Created once and reused, so repeated calls while reading JSON fill the same element.
			if (definition == null) {
				definition = new JDVElement();
			}
			return definition;
		}
		return null;
	}
}
