/*
 * Represents a stored function in the physical model; showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A function of an Oracle physical model.
 */
public class FunctionOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
