/*
 * Holds the table views of a design part as a design object set with the "TABLE_VIEW" name prefix
 * and a TableView-typed prototype array.
 */
package oracle.dbtools.crest.model.design.relational;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The table views of a design part.
 */
public class TableViewSet extends DesignObjectSet {

	public TableViewSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "TABLE_VIEW";
	}

	public Object[] getProtoTypeArray() {
		return new TableView[0];
	}
}
