/*
 * An abstract proxy for an index that passes the design object and the storage design straight to
 * RelationalObjectProxy.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The physical side of an index of the relational model.
 */
public abstract class IndexProxy extends RelationalObjectProxy {

	public IndexProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
