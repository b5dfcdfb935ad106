/*
 * The constructor takes an object, a class, a physical model and an object set, and keeps none of
 * them.
 */
package oracle.dbtools.crest.swingui.search;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * The diagram's search set: only what the model calls of it; no drawing is done here.
 */
public class SearchSet {

	public SearchSet(Object object, Class classValue, StorageDesignOracle storageDesignOracle, StorageObjectSet storageObjectSet) {
	}
}
