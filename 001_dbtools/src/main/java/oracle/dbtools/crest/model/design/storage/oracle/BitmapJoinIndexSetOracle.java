package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The bitmap join indexes of an Oracle physical model.
 */
public class BitmapJoinIndexSetOracle extends StorageObjectSet {
}
