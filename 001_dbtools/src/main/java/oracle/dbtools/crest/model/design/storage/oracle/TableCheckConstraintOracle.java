/*
 * Check constraint object that exposes its table constraint, its table proxy and an exceptions
 * table proxy.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A table check constraint of an Oracle physical model.
 */
public class TableCheckConstraintOracle extends AbstractStorageObjectOracle {

	public Object getTableConstraint() {
		return null;
	}

	public TableProxyOracle getTable() {
		return null;
	}

	public TableProxyOracle getExceptionsTable() {
		return null;
	}

	public void showPropertyDialog() {
	}
}
