/*
 * Quota item object that keeps the tablespace it applies to in a field set through setTableSpace.
 * That field is null until set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A quota item of an Oracle physical model.
 */
public class QuotaItemOracle extends AbstractStorageObjectOracle {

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
