package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterSetOracle;

/**
 * The clusters of an Oracle Database 10g physical model.
 */
public class ClusterSetOraclev10g extends ClusterSetOracle {
}
