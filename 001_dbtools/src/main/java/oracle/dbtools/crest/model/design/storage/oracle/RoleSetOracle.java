package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The roles of an Oracle physical model.
 */
public class RoleSetOracle extends StorageObjectSet implements ElementSet {

	public RoleOracle createRole() {
		return null;
	}

	public StorageObject[] getDependencyList() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
