/*
 * Element set of snapshot objects with an entry point for creating a snapshot; canSort answers
 * false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The snapshots of an Oracle physical model.
 */
public class SnapshotSetOracle extends StorageObjectSet implements ElementSet {

	public SnapshotOracle createSnapshot() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
