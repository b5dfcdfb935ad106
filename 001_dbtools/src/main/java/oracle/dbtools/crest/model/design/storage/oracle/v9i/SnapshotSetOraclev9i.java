package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SnapshotSetOracle;

/**
 * The snapshots of an Oracle Database 9i physical model.
 */
public class SnapshotSetOraclev9i extends SnapshotSetOracle {
}
