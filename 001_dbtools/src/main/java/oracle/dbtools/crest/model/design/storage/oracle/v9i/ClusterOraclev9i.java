package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;

/**
 * A cluster of an Oracle Database 9i physical model.
 */
public class ClusterOraclev9i extends ClusterOracle {
}
