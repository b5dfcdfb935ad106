/*
 * Holds structured types, with STRUCTURED_TYPE as the default name prefix and an empty
 * StructuredType array as the prototype array.
 */
package oracle.dbtools.crest.model.design.datatypes;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The structured types of a design part.
 */
public class StructuredTypeSet extends DesignObjectSet {

	public StructuredTypeSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "STRUCTURED_TYPE";
	}

	public Object[] getProtoTypeArray() {
		return new StructuredType[0];
	}
}
