/*
 * Element set of role objects. getDependencyList returns the set's own array order, and canSort
 * answers false.
 */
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

	/**
	 * The roles in the order they are created in: this model keeps no grants between roles, so
	 * the order of the set.
	 */
	public StorageObject[] getDependencyList() {
		// The cast succeeds only if the base toArray builds a StorageObject array; a plain Object
		// array would throw ClassCastException.
		return (StorageObject[]) toArray();
	}

	public boolean canSort() {
		return false;
	}
}
