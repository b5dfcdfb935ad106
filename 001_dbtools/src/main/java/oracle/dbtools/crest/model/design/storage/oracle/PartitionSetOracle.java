package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The partitions of an Oracle physical model.
 */
public class PartitionSetOracle extends StorageObjectSet {
}
