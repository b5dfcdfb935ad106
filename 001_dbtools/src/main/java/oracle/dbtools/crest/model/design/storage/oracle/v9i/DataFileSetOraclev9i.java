package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DataFileSetOracle;

/**
 * The data files of an Oracle Database 9i physical model.
 */
public class DataFileSetOraclev9i extends DataFileSetOracle {
}
