/*
 * Holds an identity column either as a resolved Column or as a name, together with the table used
 * to resolve that name.
 */
package oracle.dbtools.crest.model.design.relational;

/**
 * The identity column of a table: the column itself, or its name until it is looked up.
 */
public class IdentiyColumnDescription {

	private Column column;
	private String columnName;
	private Table table;

	public IdentiyColumnDescription(Table table) {
		this.table = table;
	}

	/** Gives the other description this one's column, by name (it is looked up again there). */
	public void copy(IdentiyColumnDescription other) {
		// Only the name crosses over and the other's column is cleared, so the other must call
		// resolveColumn against its own table to get a Column.
		other.column = null;
		other.columnName = getColumnName();
	}

	/** Finds the column of the name in the table. */
	public void resolveColumn() {
		// With no table or no name the current column is left as it is.
		if (table != null && columnName != null) {
			column = (Column) table.getElementByName(columnName);
		}
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	public Column getColumn() {
		return column;
	}

	/** The name of the column: of the column when it is known. */
	public String getColumnName() {
		return column != null ? column.getName() : columnName;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
