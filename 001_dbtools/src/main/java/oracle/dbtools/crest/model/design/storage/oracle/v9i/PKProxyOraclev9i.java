/*
 * Gives the 9i physical model its own primary key proxy type, with all behaviour inherited from
 * PKProxyOracle; the constructor passes the relational object and storage design to it unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;

/**
 * The physical side of a primary key of the relational model, in an Oracle Database 9i
 * physical model.
 */
public class PKProxyOraclev9i extends PKProxyOracle {

	public PKProxyOraclev9i(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
