/*
 * Represents a partition; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A partition of an Oracle physical model.
 */
public class PartitionOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
