/*
 * Represents a hash partition; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A hash partition of an Oracle physical model.
 */
public class HashPartitionOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
