/*
 * Set of primary key proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.PKProxySetOracle;

/**
 * The primary key proxies of an Oracle Database 9i physical model.
 */
public class PKProxySetOraclev9i extends PKProxySetOracle {

	public PKProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
