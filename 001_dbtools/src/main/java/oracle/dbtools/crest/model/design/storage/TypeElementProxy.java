/*
 * Concrete proxy whose constructor passes the design object and the storage design straight to
 * RelationalObjectProxy.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The physical side of a type element of the relational model.
 */
public class TypeElementProxy extends RelationalObjectProxy {

	public TypeElementProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
