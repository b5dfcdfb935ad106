package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The index global partitions of an Oracle physical model.
 */
public class IndexGlobalPartitionSetOracle extends StorageObjectSet {
}
