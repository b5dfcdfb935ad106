package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;

/**
 * The partitions of an Oracle Database 9i physical model.
 */
public class PartitionSetOraclev9i extends PartitionSetOracle {
}
