/*
 * Represents a package body; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A package body of an Oracle physical model.
 */
public class PackageBodyOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
