/*
 * Primary key proxy that inherits everything from the unique key proxy. That covers the rely flag,
 * the backing index settings and the key constraint state; it adds only a constructor.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The physical side of a primary key of the relational model, in an Oracle physical model: a
 * unique key's constraint state and supporting index.
 */
public class PKProxyOracle extends UniqueOracle {

	public PKProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
