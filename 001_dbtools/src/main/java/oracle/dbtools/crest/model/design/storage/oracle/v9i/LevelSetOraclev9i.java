package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.LevelSetOracle;

/**
 * The levels of an Oracle Database 9i physical model.
 */
public class LevelSetOraclev9i extends LevelSetOracle {
}
