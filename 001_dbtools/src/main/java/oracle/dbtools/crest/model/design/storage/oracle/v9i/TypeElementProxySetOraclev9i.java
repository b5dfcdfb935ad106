/*
 * Set of type element proxies for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.TypeElementProxySet;

/**
 * The type element proxies of an Oracle Database 9i physical model.
 */
public class TypeElementProxySetOraclev9i extends TypeElementProxySet {

	public TypeElementProxySetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
