package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The partition lists of an Oracle physical model.
 */
public class PartitionListSetOracle extends StorageObjectSet {
}
