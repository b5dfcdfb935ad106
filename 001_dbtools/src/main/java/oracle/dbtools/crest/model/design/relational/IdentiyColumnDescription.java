package oracle.dbtools.crest.model.design.relational;

import java.util.List;

public class IdentiyColumnDescription {

	private Object column;
	private Table table;

	public IdentiyColumnDescription(Table table) {
		this.table = table;
	}

	public void copy(IdentiyColumnDescription identiyColumnDescription) {
	}

	public void resolveColumn() {
	}

	public void setColumn(Object column) {
		this.column = column;
	}

	public Column getColumn() {
		return null;
	}

	public List getColumnName() {
		return null;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
