package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The cluster columns of an Oracle physical model.
 */
public class ClusterColumnSetOracle extends StorageObjectSet {
}
