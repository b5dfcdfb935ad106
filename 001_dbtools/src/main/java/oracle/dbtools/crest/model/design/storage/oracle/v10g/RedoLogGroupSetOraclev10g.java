package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.RedoLogGroupSetOracle;

/**
 * The redo log groups of an Oracle Database 10g physical model.
 */
public class RedoLogGroupSetOraclev10g extends RedoLogGroupSetOracle {
}
