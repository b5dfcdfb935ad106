package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.ColumnProxySet;

/**
 * The column proxies of an Oracle Database 10g physical model.
 */
public class ColumnProxySetOraclev10g extends ColumnProxySet {

	public ColumnProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
