package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;

/**
 * A cluster of an Oracle Database 10g physical model.
 */
public class ClusterOraclev10g extends ClusterOracle {
}
