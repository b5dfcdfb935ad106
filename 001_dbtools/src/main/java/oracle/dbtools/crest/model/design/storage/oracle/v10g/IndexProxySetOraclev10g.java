/*
 * Keeps the index proxies of a 10g physical model and binds the set to its storage design when
 * constructed.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.IndexProxySet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;

/**
 * The index proxies of an Oracle Database 10g physical model.
 */
public class IndexProxySetOraclev10g extends IndexProxySet {

	public IndexProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
		setStorageDesign(storageDesignOraclev10g);
	}

	protected RelationalObjectProxy createProxy(DesignObject object) {
		// Builds a plain IndexProxyOracle rather than a 10g-specific class, giving it the storage
		// design stored by the constructor, so all proxies from this set share that design.
		return new IndexProxyOracle(object, getStorageDesign());
	}
}
