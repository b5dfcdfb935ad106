package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The index hash partition LOB items of an Oracle physical model.
 */
public class IndexHashPartitionLobItemSetOracle extends StorageObjectSet {
}
