/*
 * Element set of undo tablespace objects with an entry point for creating one; canSort answers
 * false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The undo tablespaces of an Oracle physical model.
 */
public class UndoTablespaceSetOracle extends StorageObjectSet implements ElementSet {

	public UndoTablespaceOracle createTablespace() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
