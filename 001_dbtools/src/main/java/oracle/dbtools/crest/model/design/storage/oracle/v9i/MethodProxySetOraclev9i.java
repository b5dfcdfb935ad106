/*
 * Set of method proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.MethodProxySet;

/**
 * The method proxies of an Oracle Database 9i physical model.
 */
public class MethodProxySetOraclev9i extends MethodProxySet {

	public MethodProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
