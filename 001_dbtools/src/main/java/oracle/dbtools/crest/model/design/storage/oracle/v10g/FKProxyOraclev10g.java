/*
 * Stands for a relational foreign key inside a 10g physical model; the constructor hands the
 * design object and storage design to FKProxyOracle and adds no state of its own.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;

/**
 * The physical side of a foreign key of the relational model, in an Oracle Database 10g
 * physical model.
 */
public class FKProxyOraclev10g extends FKProxyOracle {

	public FKProxyOraclev10g(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
