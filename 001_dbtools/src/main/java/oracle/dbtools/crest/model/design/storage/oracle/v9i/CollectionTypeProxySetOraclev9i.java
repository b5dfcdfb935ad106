/*
 * Set of collection type proxies for an Oracle 9i physical model, made for a 9i storage design;
 * all behaviour comes from CollectionTypeProxySet.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.CollectionTypeProxySet;

/**
 * The collection type proxies of an Oracle Database 9i physical model.
 */
public class CollectionTypeProxySetOraclev9i extends CollectionTypeProxySet {

	public CollectionTypeProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
