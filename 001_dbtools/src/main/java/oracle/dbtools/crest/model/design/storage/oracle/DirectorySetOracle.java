/*
 * A directory set that is also an ElementSet; it refuses sorting through canSort and offers
 * createDirectory.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The directories of an Oracle physical model.
 */
public class DirectorySetOracle extends StorageObjectSet implements ElementSet {

	public DirectoryOracle createDirectory() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
