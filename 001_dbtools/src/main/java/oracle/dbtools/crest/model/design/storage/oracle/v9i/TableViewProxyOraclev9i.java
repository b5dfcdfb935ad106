/*
 * Gives the 9i physical model its own table view proxy type, with all behaviour inherited from
 * TableViewProxyOracle; the constructor passes the relational object and storage design to it
 * unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;

/**
 * The physical side of a table view of the relational model, in an Oracle Database 9i physical
 * model.
 */
public class TableViewProxyOraclev9i extends TableViewProxyOracle {

	public TableViewProxyOraclev9i(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
