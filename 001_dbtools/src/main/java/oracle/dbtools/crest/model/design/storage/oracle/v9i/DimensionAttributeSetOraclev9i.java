package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeSetOracle;

/**
 * The dimension attributes of an Oracle Database 9i physical model.
 */
public class DimensionAttributeSetOraclev9i extends DimensionAttributeSetOracle {
}
