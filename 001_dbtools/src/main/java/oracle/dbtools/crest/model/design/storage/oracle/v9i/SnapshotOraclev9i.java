/*
 * Snapshot type for a 9i physical model, built by passing its storage design to SnapshotOracle; it
 * declares its own copy and property dialog methods.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;

/**
 * A snapshot of an Oracle Database 9i physical model.
 */
public class SnapshotOraclev9i extends SnapshotOracle {

	public SnapshotOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public void copy(SnapshotOracle snapshotOracle) {
	}

	public void showPropertyDialog() {
	}
}
