package oracle.dbtools.crest.model.design.storage;

/**
 * Makes and keeps the physical models (storage designs) of a relational model.
 */
public class StorageDesignFactory {

	public void removeStorageDesign(StorageDesign storageDesign) {
	}

	public void sdTempStatusChanged(StorageDesign storageDesign) {
	}
}
