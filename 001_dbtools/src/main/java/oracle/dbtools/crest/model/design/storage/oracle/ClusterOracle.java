/*
 * Oracle storage object holding one TableSpaceOracle reference, which starts null and changes only
 * through setTableSpace.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A cluster of an Oracle physical model.
 */
public class ClusterOracle extends AbstractStorageObjectOracle {

	private TableSpaceOracle tableSpace;

	public void showPropertyDialog() {
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}
}
