/*
 * Element set of stored procedure objects with an entry point for creating one; canSort answers
 * false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The stored procedures of an Oracle physical model.
 */
public class StoredProcedureSetOracle extends StorageObjectSet implements ElementSet {

	public StoredProcedureOracle createStoredProcedure() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
