/*
 * Set of table view proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.TableViewProxySet;

/**
 * The table view proxies of an Oracle Database 9i physical model.
 */
public class TableViewProxySetOraclev9i extends TableViewProxySet {

	public TableViewProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
