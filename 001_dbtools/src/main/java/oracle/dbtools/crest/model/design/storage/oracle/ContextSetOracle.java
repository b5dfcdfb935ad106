/*
 * A context set that is also an ElementSet; it answers false to canSort and has a createContext
 * factory method.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The contexts of an Oracle physical model.
 */
public class ContextSetOracle extends StorageObjectSet implements ElementSet {

	public ContextOracle createContext() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
