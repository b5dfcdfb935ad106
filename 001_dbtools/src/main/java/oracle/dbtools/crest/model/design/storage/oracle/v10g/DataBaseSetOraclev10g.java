package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DataBaseSetOracle;

/**
 * The databases of an Oracle Database 10g physical model.
 */
public class DataBaseSetOraclev10g extends DataBaseSetOracle {
}
