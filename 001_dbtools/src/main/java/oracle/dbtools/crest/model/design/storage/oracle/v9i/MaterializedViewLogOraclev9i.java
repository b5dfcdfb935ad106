package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogOracle;

/**
 * A materialized view log of an Oracle Database 9i physical model.
 */
public class MaterializedViewLogOraclev9i extends MaterializedViewLogOracle {
}
