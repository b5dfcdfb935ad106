/*
 * An immutable value for one object picked for import; the Oracle extraction handler imports only
 * those whose type is TABLE and keys each table by its schema and name.
 */
package oracle.dbtools.crest.imports.metadata;

/**
 * A database object chosen for import: its name, its type (TABLE, DUALITY_VIEW, ...) and its
 * schema, and whether it is selected.
 */
public class DBObject {

	private final boolean selected;
	private final String name;
	private final String type;
	private final String schema;

	public DBObject(boolean selected, String name, String type, String schema) {
		this.selected = selected;
		this.name = name;
		this.type = type;
		this.schema = schema;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getType() {
		return type;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}
}
