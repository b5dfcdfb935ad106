/*
 * Adds a tablespace link to the Oracle storage object, null until setTableSpace is called and
 * returned as it is by getTableSpace.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A cluster index of an Oracle physical model.
 */
public class ClusterIndexOracle extends AbstractStorageObjectOracle {

	private TableSpaceOracle tableSpace;

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}

	public void showPropertyDialog() {
	}
}
