/*
 * Set of method parameter proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.MethodParamProxySet;

/**
 * The method param proxies of an Oracle Database 9i physical model.
 */
public class MethodParamProxySetOraclev9i extends MethodParamProxySet {

	public MethodParamProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
