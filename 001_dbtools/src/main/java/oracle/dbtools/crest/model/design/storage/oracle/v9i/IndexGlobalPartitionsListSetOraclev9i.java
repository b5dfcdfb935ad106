package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionsListSetOracle;

/**
 * The index global partitions lists of an Oracle Database 9i physical model.
 */
public class IndexGlobalPartitionsListSetOraclev9i extends IndexGlobalPartitionsListSetOracle {
}
