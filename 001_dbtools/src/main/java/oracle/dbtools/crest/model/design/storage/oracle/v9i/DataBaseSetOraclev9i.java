package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DataBaseSetOracle;

/**
 * The databases of an Oracle Database 9i physical model.
 */
public class DataBaseSetOraclev9i extends DataBaseSetOracle {
}
