package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;

/**
 * The hash partitions of an Oracle Database 10g physical model.
 */
public class HashPartitionSetOraclev10g extends HashPartitionSetOracle {
}
