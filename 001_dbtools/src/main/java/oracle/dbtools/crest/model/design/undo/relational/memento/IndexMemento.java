package oracle.dbtools.crest.model.design.undo.relational.memento;

import java.util.List;

import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.SchemaObject;

public class IndexMemento extends Memento {

	public SchemaObject schemaObject;
	public String index_state;
	public String name;
	public String id;
	public String comments;
	public String comments_in_rdbms;
	public String notes;
	public boolean generate_in_DDL;
	public boolean engineer;
	public boolean deprecated;
	public String expression;
	public boolean spatial;
	public String is_geodetic;
	public String layer_type;
	public String supportingIndexID;
	public String supportedConstraintID;
	public int dimensionsNumber;
	public boolean isOidKey;
	public boolean isSurrogateKey;
	public List columns;

	public IndexMemento(Index index) {
	}

	public static class ColWr {

		public String col_id;
		public String sort_order;
	}
}
