/*
 * Owner queried for being a null instance, for a changed name, and for its schema object.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.relational.SchemaObject;

public class Owner {

	public boolean isNullInstance() {
		return false;
	}

	public boolean isNameChanged() {
		return false;
	}

	public int getName() {
		return 0;
	}

	public SchemaObject getSchemaObject() {
		return null;
	}
}
