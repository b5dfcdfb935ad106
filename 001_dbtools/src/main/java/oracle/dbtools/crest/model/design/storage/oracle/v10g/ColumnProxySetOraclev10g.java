/*
 * Keeps the column proxies of a 10g physical model, binds the set to its storage design when
 * constructed, and makes every new proxy a ColumnProxyOraclev10g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.ColumnProxySet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * The column proxies of an Oracle Database 10g physical model.
 */
public class ColumnProxySetOraclev10g extends ColumnProxySet {

	public ColumnProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
		setStorageDesign(storageDesignOraclev10g);
	}

	protected RelationalObjectProxy createProxy(DesignObject object) {
		// Uses the storage design stored by the constructor, so every proxy from this set points
		// at the same 10g design.
		return new ColumnProxyOraclev10g(object, getStorageDesign());
	}
}
