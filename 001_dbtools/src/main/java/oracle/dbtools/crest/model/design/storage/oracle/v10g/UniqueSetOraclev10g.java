package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.UniqueSetOracle;

/**
 * The uniques of an Oracle Database 10g physical model.
 */
public class UniqueSetOraclev10g extends UniqueSetOracle {

	public UniqueSetOraclev10g(StorageDesignOraclev10g storageDesignOraclev10g) {
	}
}
