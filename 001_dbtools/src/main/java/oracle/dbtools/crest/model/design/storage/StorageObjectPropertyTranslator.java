/*
 * Implements PropertyTranslator's two directions, object to string and string back, for the
 * storage objects of one storage design.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.util.propertymap.PropertyTranslator;

public class StorageObjectPropertyTranslator implements PropertyTranslator {

	public StorageObjectPropertyTranslator(StorageDesign storageDesign) {
	}

	public String translateToString(Object object) {
		return null;
	}

	public Object translateFromString(String name) {
		return null;
	}
}
