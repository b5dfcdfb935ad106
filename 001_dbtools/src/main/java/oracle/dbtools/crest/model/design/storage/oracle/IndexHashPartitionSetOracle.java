package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The index hash partitions of an Oracle physical model.
 */
public class IndexHashPartitionSetOracle extends StorageObjectSet {
}
