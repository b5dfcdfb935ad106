/*
 * Holds the columns of a design part as a design object set, with the "COLUMN" name prefix and a
 * Column-typed prototype array.
 */
package oracle.dbtools.crest.model.design.relational;


import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The columns of a design part.
 */
public class ColumnSet extends DesignObjectSet {

	public ColumnSet(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Empty body, so calling add on this set leaves it unchanged.
	 */
	public void add(ContainedObject containedObject) {
	}

	public String getDefaultNamePrefix() {
		return "COLUMN";
	}

	public Object[] getProtoTypeArray() {
		return new Column[0];
	}
}
