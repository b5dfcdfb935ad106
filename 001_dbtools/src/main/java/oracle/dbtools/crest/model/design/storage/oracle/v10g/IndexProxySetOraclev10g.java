package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.IndexProxySet;

/**
 * The index proxies of an Oracle Database 10g physical model.
 */
public class IndexProxySetOraclev10g extends IndexProxySet {

	private String name;

	public IndexProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}

	public void setName(String name) {
		this.name = name;
	}
}
