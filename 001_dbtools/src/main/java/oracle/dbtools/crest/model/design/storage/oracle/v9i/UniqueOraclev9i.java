/*
 * Unique constraint type for a 9i model, with all behaviour inherited from UniqueOracle, which
 * gets the relational object and storage design unchanged.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;

/**
 * An unique of an Oracle Database 9i physical model.
 */
public class UniqueOraclev9i extends UniqueOracle {

	public UniqueOraclev9i(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}
}
