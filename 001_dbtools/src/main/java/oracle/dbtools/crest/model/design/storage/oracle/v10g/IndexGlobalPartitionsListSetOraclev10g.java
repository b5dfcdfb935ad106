package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionsListSetOracle;

/**
 * The index global partitions lists of an Oracle Database 10g physical model.
 */
public class IndexGlobalPartitionsListSetOraclev10g extends IndexGlobalPartitionsListSetOracle {
}
