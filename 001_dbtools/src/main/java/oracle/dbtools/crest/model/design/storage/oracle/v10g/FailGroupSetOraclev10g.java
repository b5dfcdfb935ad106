package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The failure groups of an Oracle Database 10g physical model.
 */
public class FailGroupSetOraclev10g extends StorageObjectSet {
}
