package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ListPartitionSetOracle;

/**
 * The list partitions of an Oracle Database 9i physical model.
 */
public class ListPartitionSetOraclev9i extends ListPartitionSetOracle {
}
