/*
 * Holds type elements, with TYPE_ELEMENT as the default name prefix and an empty TypeElement array
 * as the prototype array.
 */
package oracle.dbtools.crest.model.design.datatypes;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The type elements of a design part.
 */
public class TypeElementSet extends DesignObjectSet {

	public TypeElementSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "TYPE_ELEMENT";
	}

	public Object[] getProtoTypeArray() {
		return new TypeElement[0];
	}
}
