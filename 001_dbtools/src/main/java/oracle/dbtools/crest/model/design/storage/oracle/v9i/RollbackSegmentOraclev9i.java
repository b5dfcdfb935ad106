package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.RollbackSegmentOracle;

/**
 * A rollback segment of an Oracle Database 9i physical model.
 */
public class RollbackSegmentOraclev9i extends RollbackSegmentOracle {
}
