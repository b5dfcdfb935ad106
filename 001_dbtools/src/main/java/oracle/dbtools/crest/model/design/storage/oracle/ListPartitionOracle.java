/*
 * Represents a list partition; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A list partition of an Oracle physical model.
 */
public class ListPartitionOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
