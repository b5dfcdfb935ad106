package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeSetOracle;

/**
 * The dimension attributes of an Oracle Database 10g physical model.
 */
public class DimensionAttributeSetOraclev10g extends DimensionAttributeSetOracle {
}
