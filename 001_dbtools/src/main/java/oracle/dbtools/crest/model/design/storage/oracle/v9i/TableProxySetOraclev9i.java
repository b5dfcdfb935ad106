/*
 * Set of table proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TableProxySetOracle;

/**
 * The table proxies of an Oracle Database 9i physical model.
 */
public class TableProxySetOraclev9i extends TableProxySetOracle {

	public TableProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
