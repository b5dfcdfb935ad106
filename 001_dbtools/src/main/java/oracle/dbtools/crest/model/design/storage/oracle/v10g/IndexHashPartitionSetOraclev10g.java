package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.IndexHashPartitionSetOracle;

/**
 * The index hash partitions of an Oracle Database 10g physical model.
 */
public class IndexHashPartitionSetOraclev10g extends IndexHashPartitionSetOracle {
}
