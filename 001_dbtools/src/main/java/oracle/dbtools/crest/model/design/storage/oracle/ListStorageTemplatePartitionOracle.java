/*
 * Represents a list storage template partition; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A list storage template partition of an Oracle physical model.
 */
public class ListStorageTemplatePartitionOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
