package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DimensionSetOracle;

/**
 * The dimensions of an Oracle Database 10g physical model.
 */
public class DimensionSetOraclev10g extends DimensionSetOracle {
}
