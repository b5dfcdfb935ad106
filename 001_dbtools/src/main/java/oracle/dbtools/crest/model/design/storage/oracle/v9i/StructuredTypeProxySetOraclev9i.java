/*
 * Set of structured type proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;

/**
 * The structured type proxies of an Oracle Database 9i physical model.
 */
public class StructuredTypeProxySetOraclev9i extends StructuredTypeProxySet {

	public StructuredTypeProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
