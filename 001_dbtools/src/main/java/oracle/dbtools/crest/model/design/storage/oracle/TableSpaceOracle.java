/*
 * Represents a tablespace; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A tablespace of an Oracle physical model.
 */
public class TableSpaceOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
