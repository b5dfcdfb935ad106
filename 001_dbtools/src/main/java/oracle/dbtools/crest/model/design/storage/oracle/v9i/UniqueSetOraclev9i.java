/*
 * Set of unique constraints for an Oracle 9i physical model, made for a 9i storage design.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.UniqueSetOracle;

/**
 * The uniques of an Oracle Database 9i physical model.
 */
public class UniqueSetOraclev9i extends UniqueSetOracle {

	public UniqueSetOraclev9i(StorageDesignOraclev9i storageDesignOraclev9i) {
	}
}
