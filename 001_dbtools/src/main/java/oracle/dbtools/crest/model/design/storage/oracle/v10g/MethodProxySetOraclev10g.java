/*
 * A set of method proxies belonging to an Oracle 10g physical model, built with that model's
 * storage design as its argument.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.MethodProxySet;

/**
 * The method proxies of an Oracle Database 10g physical model.
 */
public class MethodProxySetOraclev10g extends MethodProxySet {

	public MethodProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
