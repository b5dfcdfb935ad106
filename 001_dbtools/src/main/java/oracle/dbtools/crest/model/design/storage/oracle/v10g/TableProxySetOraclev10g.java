package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableProxySetOracle;

/**
 * The table proxies of an Oracle Database 10g physical model.
 */
public class TableProxySetOraclev10g extends TableProxySetOracle {

	public TableProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
