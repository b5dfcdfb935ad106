/*
 * Collects the users of a physical model and reports that they can't be sorted.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The users of an Oracle physical model.
 */
public class UserSetOracle extends StorageObjectSet implements ElementSet {

	public UserOracle createUser() {
		// Passes null to the inherited createElement and casts the result, so an element that is
		// not a UserOracle throws ClassCastException.
		return (UserOracle) createElement(null);
	}

	public UserOracle getUserBySchemaObject(SchemaObject schemaObject) {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
