package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterIndexSetOracle;

/**
 * The cluster indexes of an Oracle Database 9i physical model.
 */
public class ClusterIndexSetOraclev9i extends ClusterIndexSetOracle {
}
