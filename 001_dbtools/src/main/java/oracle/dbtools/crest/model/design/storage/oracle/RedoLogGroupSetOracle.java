package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The redo log groups of an Oracle physical model.
 */
public class RedoLogGroupSetOracle extends StorageObjectSet {
}
