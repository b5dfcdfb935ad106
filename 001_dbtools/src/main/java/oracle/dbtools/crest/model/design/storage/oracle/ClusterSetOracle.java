/*
 * A cluster set that is also an ElementSet and answers false to canSort, where
 * StorageObjectCollection answers true.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The clusters of an Oracle physical model.
 */
public class ClusterSetOracle extends StorageObjectSet implements ElementSet {

	public ClusterOracle createCluster() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
