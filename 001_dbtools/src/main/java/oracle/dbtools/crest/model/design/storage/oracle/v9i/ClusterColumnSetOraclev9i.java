package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterColumnSetOracle;

/**
 * The cluster columns of an Oracle Database 9i physical model.
 */
public class ClusterColumnSetOraclev9i extends ClusterColumnSetOracle {
}
