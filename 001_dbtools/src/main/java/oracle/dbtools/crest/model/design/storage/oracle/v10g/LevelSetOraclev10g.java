package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.LevelSetOracle;

/**
 * The levels of an Oracle Database 10g physical model.
 */
public class LevelSetOraclev10g extends LevelSetOracle {
}
