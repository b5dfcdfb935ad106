/*
 * Stands for a relational primary key inside a 10g physical model; the constructor hands the
 * design object and storage design to PKProxyOracle and adds no state of its own.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;

/**
 * The physical side of a primary key of the relational model, in an Oracle Database 10g
 * physical model.
 */
public class PKProxyOraclev10g extends PKProxyOracle {

	public PKProxyOraclev10g(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
