/*
 * A single callback receiving the storage object that changed and the ObjectChangeEvent for it.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ObjectChangeEvent;

/**
 * Told when a storage object changes.
 */
public interface StorageObjectListener {

	void changed(StorageObject storageObject, ObjectChangeEvent objectChangeEvent);
}
