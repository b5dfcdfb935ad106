/*
 * Keeps one link row both as generic string properties, inherited from JDVObject, and as typed
 * fields. propsToVars copies the properties into the fields. The getters therefore return null
 * until it has run, and they miss later setProperty calls until it runs again.
 */
package oracle.dbtools.jdv.model;

import oracle.dbtools.crest.model.PropertiesObject;

/**
 * A link of a duality view, as the dictionary view of its links gives it: the parent and child
 * tables, the columns joined (from the parent, to the child), the join type and the JSON key.
 */
public class JDVLink extends JDVObject implements PropertiesObject.PropsVarsSynch {

	/**
	 * No propsList or JSON-name mapping is defined, so toJSONString writes these properties under
	 * their own names in the order they were set.
	 */
	private String parent_table_owner;
	private String parent_table_name;
	private String child_table_owner;
	private String child_table_name;
	private String from_column;
	private String to_column;
	private String join_type;
	private String key_name;

	@Override
	public void propsToVars() {
		// The property names are the upper-case column names; a name that was never set leaves
		// null in its field.
		parent_table_owner = getProperty("PARENT_TABLE_OWNER");
		parent_table_name = getProperty("PARENT_TABLE_NAME");
		child_table_owner = getProperty("CHILD_TABLE_OWNER");
		child_table_name = getProperty("CHILD_TABLE_NAME");
		from_column = getProperty("FROM_COLUMN");
		to_column = getProperty("TO_COLUMN");
		join_type = getProperty("JOIN_TYPE");
		key_name = getProperty("KEY_NAME");
	}

	public String getTo_column() {
		return to_column;
	}

	public String getJoin_type() {
		return join_type;
	}

	public String getKey_name() {
		return key_name;
	}

	public String getParent_table_owner() {
		return parent_table_owner;
	}

	public String getParent_table_name() {
		return parent_table_name;
	}

	public String getChild_table_owner() {
		return child_table_owner;
	}

	public String getChild_table_name() {
		return child_table_name;
	}

	public String getFrom_column() {
		return from_column;
	}
}
