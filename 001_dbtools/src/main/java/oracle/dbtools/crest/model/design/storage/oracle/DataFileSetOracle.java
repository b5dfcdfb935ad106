package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The data files of an Oracle physical model.
 */
public class DataFileSetOracle extends StorageObjectSet {
}
