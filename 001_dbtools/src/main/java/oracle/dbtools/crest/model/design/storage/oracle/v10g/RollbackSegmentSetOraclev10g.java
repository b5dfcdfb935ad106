package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.RollbackSegmentSetOracle;

/**
 * The rollback segments of an Oracle Database 10g physical model.
 */
public class RollbackSegmentSetOraclev10g extends RollbackSegmentSetOracle {
}
