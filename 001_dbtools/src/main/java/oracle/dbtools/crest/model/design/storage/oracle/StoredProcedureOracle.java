/*
 * Represents a stored procedure; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A stored procedure of an Oracle physical model.
 */
public class StoredProcedureOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
