/*
 * Gives the 9i physical model its own column proxy type, with all behaviour inherited from
 * ColumnProxyOracle; the constructor passes the relational object and storage design to it
 * unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;

/**
 * The physical side of a column of the relational model, in an Oracle Database 9i physical
 * model.
 */
public class ColumnProxyOraclev9i extends ColumnProxyOracle {

	public ColumnProxyOraclev9i(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
