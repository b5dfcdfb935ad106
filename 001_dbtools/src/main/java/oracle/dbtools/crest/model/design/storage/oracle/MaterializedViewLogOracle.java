/*
 * Materialized view log object that keeps its tablespace in a typed field. getTablespace hands it
 * back as Object, so callers must cast it.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A materialized view log of an Oracle physical model.
 */
public class MaterializedViewLogOracle extends AbstractStorageObjectOracle {

	private TableSpaceOracle tablespace;

	public TableProxyOracle getTableProxy() {
		return null;
	}

	public void showPropertyDialog() {
	}

	public Object getTablespace() {
		return tablespace;
	}

	public void setTablespace(TableSpaceOracle tablespace) {
		this.tablespace = tablespace;
	}
}
