package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.PartitionListSetOracle;

/**
 * The partition lists of an Oracle Database 10g physical model.
 */
public class PartitionListSetOraclev10g extends PartitionListSetOracle {
}
