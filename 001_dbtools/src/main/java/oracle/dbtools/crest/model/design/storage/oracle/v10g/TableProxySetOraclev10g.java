/*
 * Keeps the table proxies of a 10g physical model, binds the set to its storage design when
 * constructed, and makes every new proxy a TableProxyOraclev10g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxySetOracle;

/**
 * The table proxies of an Oracle Database 10g physical model.
 */
public class TableProxySetOraclev10g extends TableProxySetOracle {

	public TableProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
		setStorageDesign(storageDesignOraclev10g);
	}

	protected RelationalObjectProxy createProxy(DesignObject object) {
		// Casts the design object to Table, so any other kind of design object throws
		// ClassCastException.
		return new TableProxyOraclev10g((Table) object, getStorageDesign());
	}
}
