package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterIndexSetOracle;

/**
 * The cluster indexes of an Oracle Database 10g physical model.
 */
public class ClusterIndexSetOraclev10g extends ClusterIndexSetOracle {
}
