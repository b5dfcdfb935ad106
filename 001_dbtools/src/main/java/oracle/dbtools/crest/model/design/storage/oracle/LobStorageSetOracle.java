package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The LOB storages of an Oracle physical model.
 */
public class LobStorageSetOracle extends StorageObjectSet {
}
