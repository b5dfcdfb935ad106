/*
 * Represents a sequence; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A sequence of an Oracle physical model.
 */
public class SequenceOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
