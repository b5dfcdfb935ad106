/*
 * Dimension object of the Oracle model; it adds only showPropertyDialog.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A dimension of an Oracle physical model.
 */
public class DimensionOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
