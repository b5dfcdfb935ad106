package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DataBaseOracle;

/**
 * A database of an Oracle Database 9i physical model.
 */
public class DataBaseOraclev9i extends DataBaseOracle {
}
