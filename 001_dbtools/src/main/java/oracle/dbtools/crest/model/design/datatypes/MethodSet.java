/*
 * Holds methods, with METHOD as the default name prefix and an empty Method array as the prototype
 * array.
 */
package oracle.dbtools.crest.model.design.datatypes;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The methods of a design part.
 */
public class MethodSet extends DesignObjectSet {

	public MethodSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "METHOD";
	}

	public Object[] getProtoTypeArray() {
		return new Method[0];
	}
}
