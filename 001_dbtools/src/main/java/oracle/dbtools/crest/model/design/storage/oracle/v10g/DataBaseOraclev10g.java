package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DataBaseOracle;

/**
 * A database of an Oracle Database 10g physical model.
 */
public class DataBaseOraclev10g extends DataBaseOracle {
}
