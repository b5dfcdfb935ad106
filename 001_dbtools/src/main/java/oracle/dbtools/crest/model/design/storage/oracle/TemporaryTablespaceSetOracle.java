/*
 * Element set of temporary tablespace objects with an entry point for creating one; canSort
 * answers false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The temporary tablespaces of an Oracle physical model.
 */
public class TemporaryTablespaceSetOracle extends StorageObjectSet implements ElementSet {

	public TemporaryTablespaceOracle createTemporaryTablespace() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
