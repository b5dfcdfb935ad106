/*
 * Holds the column views of a design part as a design object set, with the "COLUMN_VIEW" name
 * prefix and a ColumnView-typed prototype array.
 */
package oracle.dbtools.crest.model.design.relational;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The column views of a design part.
 */
public class ColumnViewSet extends DesignObjectSet {

	public ColumnViewSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "COLUMN_VIEW";
	}

	public Object[] getProtoTypeArray() {
		return new ColumnView[0];
	}
}
