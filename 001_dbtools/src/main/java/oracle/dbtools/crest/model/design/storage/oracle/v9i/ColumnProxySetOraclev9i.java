/*
 * Set of column proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.ColumnProxySet;

/**
 * The column proxies of an Oracle Database 9i physical model.
 */
public class ColumnProxySetOraclev9i extends ColumnProxySet {

	public ColumnProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
