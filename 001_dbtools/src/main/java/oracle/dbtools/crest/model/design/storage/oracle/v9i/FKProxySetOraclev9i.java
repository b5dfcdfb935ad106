/*
 * Set of foreign key proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.FKProxySetOracle;

/**
 * The foreign key proxies of an Oracle Database 9i physical model.
 */
public class FKProxySetOraclev9i extends FKProxySetOracle {

	public FKProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
