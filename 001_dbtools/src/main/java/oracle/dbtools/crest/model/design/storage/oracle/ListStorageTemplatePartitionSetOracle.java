package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The list storage template partitions of an Oracle physical model.
 */
public class ListStorageTemplatePartitionSetOracle extends StorageObjectSet {
}
