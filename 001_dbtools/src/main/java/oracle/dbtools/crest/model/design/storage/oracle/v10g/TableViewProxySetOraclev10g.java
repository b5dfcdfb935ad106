/*
 * A set of table view proxies belonging to an Oracle 10g physical model, built with that model's
 * storage design as its argument.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.TableViewProxySet;

/**
 * The table view proxies of an Oracle Database 10g physical model.
 */
public class TableViewProxySetOraclev10g extends TableViewProxySet {

	public TableViewProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
