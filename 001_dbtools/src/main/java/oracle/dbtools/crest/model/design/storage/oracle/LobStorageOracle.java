/*
 * Represents LOB storage in the physical model. The only state it keeps is the tablespace assigned
 * through setTableSpace, which is null until set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A LOB storage of an Oracle physical model.
 */
public class LobStorageOracle extends AbstractStorageObjectOracle {

	private TableSpaceOracle tableSpace;

	public SnapshotOracle getSnapshot() {
		return null;
	}

	public void showPropertyDialog() {
	}

	public String getColumn() {
		return null;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}
}
