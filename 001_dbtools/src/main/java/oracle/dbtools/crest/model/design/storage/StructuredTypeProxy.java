/*
 * Passes a design object and a storage design straight to RelationalObjectProxy and adds nothing
 * else.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The physical side of a structured type of the relational model.
 */
public class StructuredTypeProxy extends RelationalObjectProxy {

	public StructuredTypeProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
