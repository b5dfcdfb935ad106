package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The hash partitions of an Oracle physical model.
 */
public class HashPartitionSetOracle extends StorageObjectSet {
}
