package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionSetOracle;

/**
 * The index global partitions of an Oracle Database 10g physical model.
 */
public class IndexGlobalPartitionSetOraclev10g extends IndexGlobalPartitionSetOracle {
}
