package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterColumnSetOracle;

/**
 * The cluster columns of an Oracle Database 10g physical model.
 */
public class ClusterColumnSetOraclev10g extends ClusterColumnSetOracle {
}
