/*
 * Holds the tables of a design part as a design object set with the "TABLE" name prefix.
 */
package oracle.dbtools.crest.model.design.relational;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The tables of a design part.
 */
public class TableSet extends DesignObjectSet {

	public TableSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "TABLE";
	}

	public Table getBySchemaAndName(String schema, String name) {
		// Narrows the inherited lookup to Table; the cast throws ClassCastException if the found
		// object is not a Table.
		return (Table) super.getBySchemaAndName(schema, name);
	}

	public Object[] getProtoTypeArray() {
		return new Table[0];
	}
}
