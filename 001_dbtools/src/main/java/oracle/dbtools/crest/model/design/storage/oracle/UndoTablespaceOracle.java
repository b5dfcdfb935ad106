/*
 * Represents an undo tablespace; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * An undo tablespace of an Oracle physical model.
 */
public class UndoTablespaceOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
