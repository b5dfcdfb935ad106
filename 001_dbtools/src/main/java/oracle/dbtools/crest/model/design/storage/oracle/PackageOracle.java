/*
 * Package object of the physical model, paired with a body through getBody; showPropertyDialog
 * does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A package of an Oracle physical model.
 */
public class PackageOracle extends AbstractStorageObjectOracle {

	public PackageBodyOracle getBody() {
		return null;
	}

	public void showPropertyDialog() {
	}
}
