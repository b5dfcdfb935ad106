/*
 * Reports whether a storage object was added or removed, and which object it was.
 */
package oracle.dbtools.crest.model.design.storage;

/**
 * A change of a storage object set, handed to its listeners.
 */
public class StorageObjectSetEvent {

	public boolean isAdded() {
		return false;
	}

	public StorageObject getAffectedStorageObject() {
		return null;
	}

	public boolean isRemoved() {
		return false;
	}
}
