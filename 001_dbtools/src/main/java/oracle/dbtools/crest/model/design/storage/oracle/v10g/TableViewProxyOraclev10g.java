/*
 * Stands for a relational table view inside a 10g physical model; the constructor hands the design
 * object and storage design to TableViewProxyOracle and adds no state of its own.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;

/**
 * The physical side of a table view of the relational model, in an Oracle Database 10g
 * physical model.
 */
public class TableViewProxyOraclev10g extends TableViewProxyOracle {

	public TableViewProxyOraclev10g(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
