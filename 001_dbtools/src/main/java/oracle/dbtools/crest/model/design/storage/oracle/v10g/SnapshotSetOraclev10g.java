package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SnapshotSetOracle;

/**
 * The snapshots of an Oracle Database 10g physical model.
 */
public class SnapshotSetOraclev10g extends SnapshotSetOracle {
}
