package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterSetOracle;

/**
 * The clusters of an Oracle Database 9i physical model.
 */
public class ClusterSetOraclev9i extends ClusterSetOracle {
}
