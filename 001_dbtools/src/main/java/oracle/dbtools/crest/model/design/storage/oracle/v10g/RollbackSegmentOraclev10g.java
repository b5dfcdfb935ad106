package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.RollbackSegmentOracle;

/**
 * A rollback segment of an Oracle Database 10g physical model.
 */
public class RollbackSegmentOraclev10g extends RollbackSegmentOracle {
}
