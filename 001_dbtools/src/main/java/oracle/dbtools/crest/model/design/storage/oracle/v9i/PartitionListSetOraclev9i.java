package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.PartitionListSetOracle;

/**
 * The partition lists of an Oracle Database 9i physical model.
 */
public class PartitionListSetOraclev9i extends PartitionListSetOracle {
}
