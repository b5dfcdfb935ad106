/*
 * The 11g table proxy, built by passing the relational table and storage design to the 10g
 * version; it inherits the 10g fields and event handling unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;

/**
 * The physical side of a table of the relational model, in an Oracle Database 11g physical
 * model: the 10g table, whose properties also list its temporary tablespace.
 */
public class TableProxyOraclev11g extends TableProxyOraclev10g {

	public TableProxyOraclev11g(Table table, StorageDesign storageDesign) {
		super(table, storageDesign);
	}
}
