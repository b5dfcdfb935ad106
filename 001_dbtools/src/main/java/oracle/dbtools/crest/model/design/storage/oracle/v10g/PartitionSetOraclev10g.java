package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;

/**
 * The partitions of an Oracle Database 10g physical model.
 */
public class PartitionSetOraclev10g extends PartitionSetOracle {
}
