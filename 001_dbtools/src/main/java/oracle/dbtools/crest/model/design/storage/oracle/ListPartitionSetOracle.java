package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The list partitions of an Oracle physical model.
 */
public class ListPartitionSetOracle extends StorageObjectSet {
}
