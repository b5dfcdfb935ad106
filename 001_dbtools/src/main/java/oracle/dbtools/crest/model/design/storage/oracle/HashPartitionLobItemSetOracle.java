package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The hash partition LOB items of an Oracle physical model.
 */
public class HashPartitionLobItemSetOracle extends StorageObjectSet {
}
