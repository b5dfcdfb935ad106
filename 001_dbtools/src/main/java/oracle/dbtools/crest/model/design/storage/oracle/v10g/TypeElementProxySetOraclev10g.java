/*
 * A set of type element proxies belonging to an Oracle 10g physical model, built with that model's
 * storage design as its argument.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.TypeElementProxySet;

/**
 * The type element proxies of an Oracle Database 10g physical model.
 */
public class TypeElementProxySetOraclev10g extends TypeElementProxySet {

	public TypeElementProxySetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
