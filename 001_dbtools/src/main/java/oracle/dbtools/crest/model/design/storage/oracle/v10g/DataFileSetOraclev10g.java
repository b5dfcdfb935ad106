package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DataFileSetOracle;

/**
 * The data files of an Oracle Database 10g physical model.
 */
public class DataFileSetOraclev10g extends DataFileSetOracle {
}
