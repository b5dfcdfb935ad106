/*
 * Set of index proxies for an Oracle 9i physical model, made for a 9i storage design; it also
 * keeps a name, which setName stores.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.IndexProxySet;

/**
 * The index proxies of an Oracle Database 9i physical model.
 */
public class IndexProxySetOraclev9i extends IndexProxySet {

	private String name;

	public IndexProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}

	public void setName(String name) {
		this.name = name;
	}
}
