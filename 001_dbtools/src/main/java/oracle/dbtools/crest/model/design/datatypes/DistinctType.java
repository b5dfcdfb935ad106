/*
 * A distinct type of the data types model that also serves as a Datatype. Every size, precision,
 * scale and byte size it reports is 0 or null, and it has no logical data type or ID prefix.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.LogicalDatatype;

public class DistinctType extends DesignObject implements Datatype {

	public DistinctType(DesignPart designPart) {
		super(designPart);
	}

	public LogicalDatatype getLogicalDataType() {
		return null;
	}

	public String getSize() {
		return null;
	}

	public int getPrecision() {
		return 0;
	}

	public int getScale() {
		return 0;
	}

	public int getByteSize() {
		return 0;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return "DistinctType"; //$NON-NLS-1$
	}
}
