package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.RollbackSegmentSetOracle;

/**
 * The rollback segments of an Oracle Database 9i physical model.
 */
public class RollbackSegmentSetOraclev9i extends RollbackSegmentSetOracle {
}
