/*
 * Oracle proxy built by handing a design object and a storage design unchanged to
 * RelationalObjectProxy, with an accessor typed as CollectionType.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The physical side of a collection type of the relational model, in an Oracle physical model.
 */
public class CollectionTypeProxyOracle extends RelationalObjectProxy {

	/**
	 * Any design object is accepted; nothing here checks that it is a collection type.
	 */
	public CollectionTypeProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public CollectionType getCollectionType() {
		return null;
	}
}
