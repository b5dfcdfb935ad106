/*
 * A set of method parameter proxies belonging to an Oracle 10g physical model, built with that
 * model's storage design as its argument.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.MethodParamProxySet;

/**
 * The method param proxies of an Oracle Database 10g physical model.
 */
public class MethodParamProxySetOraclev10g extends MethodParamProxySet {

	public MethodParamProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
