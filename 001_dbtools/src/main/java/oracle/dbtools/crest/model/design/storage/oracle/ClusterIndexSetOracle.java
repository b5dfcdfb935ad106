package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The cluster indexes of an Oracle physical model.
 */
public class ClusterIndexSetOracle extends StorageObjectSet {
}
