/*
 * A snapshot in a 10g physical model, built by handing its storage design to SnapshotOracle; copy
 * and showPropertyDialog are overridden to do nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;

/**
 * A snapshot of an Oracle Database 10g physical model.
 */
public class SnapshotOraclev10g extends SnapshotOracle {

	public SnapshotOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public void copy(SnapshotOracle snapshotOracle) {
	}

	public void showPropertyDialog() {
	}
}
