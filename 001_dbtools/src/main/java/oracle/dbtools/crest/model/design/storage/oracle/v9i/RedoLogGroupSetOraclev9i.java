package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.RedoLogGroupSetOracle;

/**
 * The redo log groups of an Oracle Database 9i physical model.
 */
public class RedoLogGroupSetOraclev9i extends RedoLogGroupSetOracle {
}
