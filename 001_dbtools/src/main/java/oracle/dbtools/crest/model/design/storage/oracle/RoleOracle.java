/*
 * Represents a database role; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A role of an Oracle physical model.
 */
public class RoleOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
