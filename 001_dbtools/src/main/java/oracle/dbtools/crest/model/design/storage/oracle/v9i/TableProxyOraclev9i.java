/*
 * Reuses the 10g table proxy for 9i models. No behaviour is overridden, so a 9i table acts exactly
 * as a 10g one; the constructor passes the relational table and storage design to it unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;

/**
 * The physical side of a table of the relational model, in an Oracle Database 9i physical
 * model: the 10g table, whose properties also list its monitoring and whose unload also refuses
 * LOB and XMLTYPE columns.
 */
public class TableProxyOraclev9i extends TableProxyOraclev10g {

	public TableProxyOraclev9i(Table table, StorageDesign storageDesign) {
		super(table, storageDesign);
	}
}
