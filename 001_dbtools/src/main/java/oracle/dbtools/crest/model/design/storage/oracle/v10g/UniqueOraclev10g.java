/*
 * Stands for a relational unique key inside a 10g physical model; the constructor hands the design
 * object and storage design to UniqueOracle and adds no state of its own.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;

/**
 * The physical side of a unique key of the relational model, in an Oracle Database 10g physical
 * model.
 */
public class UniqueOraclev10g extends UniqueOracle {

	public UniqueOraclev10g(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
