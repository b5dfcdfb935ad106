/*
 * Represents a temporary tablespace; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A temporary tablespace of an Oracle physical model.
 */
public class TemporaryTablespaceOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
