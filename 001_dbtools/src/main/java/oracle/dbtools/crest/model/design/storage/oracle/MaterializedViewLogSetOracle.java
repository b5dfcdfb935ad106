/*
 * Element set of materialized view log objects with an entry point for creating a log; canSort
 * answers false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The materialized view logs of an Oracle physical model.
 */
public class MaterializedViewLogSetOracle extends StorageObjectSet implements ElementSet {

	public MaterializedViewLogOracle createMaterializedViewLog() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
