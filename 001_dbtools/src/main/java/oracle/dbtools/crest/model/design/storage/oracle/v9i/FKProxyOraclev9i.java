/*
 * Gives the 9i physical model its own foreign key proxy type, with all behaviour inherited from
 * FKProxyOracle; the constructor passes the relational object and storage design to it unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;

/**
 * The physical side of a foreign key of the relational model, in an Oracle Database 9i
 * physical model.
 */
public class FKProxyOraclev9i extends FKProxyOracle {

	public FKProxyOraclev9i(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
