/*
 * Keeps the foreign key proxies of a 10g physical model, binds the set to its storage design when
 * constructed, and makes every new proxy an FKProxyOraclev10g.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxySetOracle;

/**
 * The foreign key proxies of an Oracle Database 10g physical model.
 */
public class FKProxySetOraclev10g extends FKProxySetOracle {

	public FKProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
		setStorageDesign(storageDesignOraclev10g);
	}

	protected RelationalObjectProxy createProxy(DesignObject object) {
		// Uses the storage design set in the constructor, so each proxy refers to this set's 10g
		// design.
		return new FKProxyOraclev10g(object, getStorageDesign());
	}
}
