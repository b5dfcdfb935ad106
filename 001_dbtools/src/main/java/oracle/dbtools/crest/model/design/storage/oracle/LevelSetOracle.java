package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The levels of an Oracle physical model.
 */
public class LevelSetOracle extends StorageObjectSet {
}
