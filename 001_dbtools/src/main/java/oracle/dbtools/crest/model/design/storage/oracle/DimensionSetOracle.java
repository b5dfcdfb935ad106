/*
 * A dimension set that is also an ElementSet; it reports canSort false and offers createDimension.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The dimensions of an Oracle physical model.
 */
public class DimensionSetOracle extends StorageObjectSet implements ElementSet {

	public DimensionOracle createDimension() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
