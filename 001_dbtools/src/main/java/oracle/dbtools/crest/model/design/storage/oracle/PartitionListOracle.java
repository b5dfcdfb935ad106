/*
 * Partition list object: setSnapshot and setTable record the snapshot or table proxy it belongs
 * to. The partition and subpartition types are read through their own accessors.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A partition list of an Oracle physical model.
 */
public class PartitionListOracle extends AbstractStorageObjectOracle {

	private SnapshotOracle snapshot;
	private TableProxyOracle table;

	public String getPartitionType() {
		return null;
	}

	public String getSubpartitionType() {
		return null;
	}

	public void setSnapshot(SnapshotOracle snapshot) {
		this.snapshot = snapshot;
	}

	public void showPropertyDialog() {
	}

	public void setTable(TableProxyOracle table) {
		this.table = table;
	}
}
