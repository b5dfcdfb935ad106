/*
 * Stands for a relational column inside a 10g physical model; the constructor hands the design
 * object and storage design to ColumnProxyOracle and adds no state of its own.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;

/**
 * The physical side of a column of the relational model, in an Oracle Database 10g physical
 * model.
 */
public class ColumnProxyOraclev10g extends ColumnProxyOracle {

	public ColumnProxyOraclev10g(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
