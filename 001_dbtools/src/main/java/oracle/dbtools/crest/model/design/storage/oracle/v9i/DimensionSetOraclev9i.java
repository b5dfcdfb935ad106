package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DimensionSetOracle;

/**
 * The dimensions of an Oracle Database 9i physical model.
 */
public class DimensionSetOraclev9i extends DimensionSetOracle {
}
