package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;

/**
 * A partition of an Oracle Database 11g physical model.
 */
public class PartitionOraclev11g extends PartitionOracle {
}
