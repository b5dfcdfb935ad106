package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.IndexHashPartitionLobItemSetOracle;

/**
 * The index hash partition LOB items of an Oracle Database 10g physical model.
 */
public class IndexHashPartitionLobItemSetOraclev10g extends IndexHashPartitionLobItemSetOracle {
}
