/*
 * A set of collection type proxies belonging to an Oracle 10g physical model, built with that
 * model's storage design as its only argument.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.CollectionTypeProxySet;

/**
 * The collection type proxies of an Oracle Database 10g physical model.
 */
public class CollectionTypeProxySetOraclev10g extends CollectionTypeProxySet {

	public CollectionTypeProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
