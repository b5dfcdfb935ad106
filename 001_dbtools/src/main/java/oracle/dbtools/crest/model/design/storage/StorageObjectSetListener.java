package oracle.dbtools.crest.model.design.storage;

/**
 * Told when a storage object set changes.
 */
public interface StorageObjectSetListener {
}
