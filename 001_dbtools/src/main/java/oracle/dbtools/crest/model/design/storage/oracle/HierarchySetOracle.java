package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The hierarchies of an Oracle physical model.
 */
public class HierarchySetOracle extends StorageObjectSet {
}
