/*
 * Holds collection types, with COLLECTION_TYPE as the default name prefix and an empty
 * CollectionType array as the prototype array.
 */
package oracle.dbtools.crest.model.design.datatypes;


import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The collection types of a design part.
 */
public class CollectionTypeSet extends DesignObjectSet {

	public CollectionTypeSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return "COLLECTION_TYPE";
	}

	public Object[] getProtoTypeArray() {
		return new CollectionType[0];
	}
}
