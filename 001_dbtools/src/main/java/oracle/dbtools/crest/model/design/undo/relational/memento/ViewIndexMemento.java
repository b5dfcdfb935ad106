/*
 * Undo state of a view index, kept in public fields: the owning schema object, its ID, comments
 * and notes, DDL and engineering flags, its expression, its columns and its state. IndexMemento
 * extends it for table indexes.
 */
package oracle.dbtools.crest.model.design.undo.relational.memento;

import java.util.List;

import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.ViewIndex;

public class ViewIndexMemento extends Memento {

	public SchemaObject schemaObject;
	public String name;
	public String id;
	public String comments;
	public String comments_in_rdbms;
	public String notes;
	public boolean generate_in_DDL;
	public boolean engineer;
	public boolean deprecated;
	public String expression;
	public boolean isOidKey;
	/**
	 * A raw list, so the compiler does not check the element type; ColWr below is the column
	 * record.
	 */
	public List columns;
	public String index_state;

	public ViewIndexMemento(ViewIndex viewIndex) {
	}

	/** For the memento of a table's index, which holds these fields too. */
	protected ViewIndexMemento() {
	}

	/**
	 * One saved index column, as the column's ID plus its sort order text.
	 */
	public static class ColWr {

		public String col_id;
		public String sort_order;
	}
}
