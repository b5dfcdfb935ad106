/*
 * Holds the external table objects of a physical model as a storage object set that is also an
 * element set; canSort answers false for it.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The external tables of an Oracle physical model.
 */
public class ExternalTableSetOracle extends StorageObjectSet implements ElementSet {

	public Object createExternalTable() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
