/*
 * Represents a rollback segment; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A rollback segment of an Oracle physical model.
 */
public class RollbackSegmentOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
