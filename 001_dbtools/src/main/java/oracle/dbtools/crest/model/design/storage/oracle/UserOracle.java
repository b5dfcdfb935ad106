/*
 * Represents a database user; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A user of an Oracle physical model.
 */
public class UserOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
