package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ListStorageTemplatePartitionSetOracle;

/**
 * The list storage template partitions of an Oracle Database 10g physical model.
 */
public class ListStorageTemplatePartitionSetOraclev10g extends ListStorageTemplatePartitionSetOracle {
}
