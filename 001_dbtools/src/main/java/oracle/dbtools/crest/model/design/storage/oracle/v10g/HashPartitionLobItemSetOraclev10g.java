package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionLobItemSetOracle;

/**
 * The hash partition LOB items of an Oracle Database 10g physical model.
 */
public class HashPartitionLobItemSetOraclev10g extends HashPartitionLobItemSetOracle {
}
