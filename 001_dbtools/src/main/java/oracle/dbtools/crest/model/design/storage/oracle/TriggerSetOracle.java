/*
 * Storage object set of triggers with a creation entry point; unlike most sets here, it is not an
 * element set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The triggers of an Oracle physical model.
 */
public class TriggerSetOracle extends StorageObjectSet {

	public TriggerOracle createTrigger() {
		return null;
	}
}
