/*
 * Passes a design object and a storage design unchanged to RelationalObjectProxy; nothing here
 * checks that the object is a method param.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.datatypes.MethodParam;

/**
 * The physical side of a method param of the relational model.
 */
public class MethodParamProxy extends RelationalObjectProxy {

	public MethodParamProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public MethodParam getMethodParam() {
		return null;
	}
}
