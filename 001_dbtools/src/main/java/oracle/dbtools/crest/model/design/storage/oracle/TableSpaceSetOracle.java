/*
 * Element set of tablespace objects with an entry point for creating a tablespace; canSort answers
 * false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The tablespaces of an Oracle physical model.
 */
public class TableSpaceSetOracle extends StorageObjectSet implements ElementSet {

	public TableSpaceOracle createTableSpace() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
