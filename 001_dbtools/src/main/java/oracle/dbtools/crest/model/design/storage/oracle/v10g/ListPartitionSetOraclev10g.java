package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ListPartitionSetOracle;

/**
 * The list partitions of an Oracle Database 10g physical model.
 */
public class ListPartitionSetOraclev10g extends ListPartitionSetOracle {
}
