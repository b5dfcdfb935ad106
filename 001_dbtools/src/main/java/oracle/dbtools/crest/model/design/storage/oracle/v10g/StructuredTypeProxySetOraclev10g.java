/*
 * A set of structured type proxies belonging to an Oracle 10g physical model, built with that
 * model's storage design as its argument.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;

/**
 * The structured type proxies of an Oracle Database 10g physical model.
 */
public class StructuredTypeProxySetOraclev10g extends StructuredTypeProxySet {

	public StructuredTypeProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
