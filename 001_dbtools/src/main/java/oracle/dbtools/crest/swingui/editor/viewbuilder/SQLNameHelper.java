/*
 * Holds the parts of a SQL name (ID, schema, table and column) set one at a time, plus whether it
 * names a container.
 */
package oracle.dbtools.crest.swingui.editor.viewbuilder;

/**
 * The diagram's SQL name helper: only what the model calls of it; no drawing is done here.
 */
public class SQLNameHelper {

	private String id;
	private String schema;
	private String tableName;
	private String columnName;
	private boolean deprecated;
	// whether the name is of a table or view (else of a column)
	private boolean container;

	/** A name of a table or view (container) or a column; the second flag tells a view. */
	public SQLNameHelper(boolean container, boolean view) {
		this.container = container;
	}

	/**
	 * Leaves the container flag false, so the name counts as a column name.
	 */
	public SQLNameHelper() {
	}

	/**
	 * Null until setID is called.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public boolean isContainer() {
		return container;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getSchema() {
		return schema;
	}
}
