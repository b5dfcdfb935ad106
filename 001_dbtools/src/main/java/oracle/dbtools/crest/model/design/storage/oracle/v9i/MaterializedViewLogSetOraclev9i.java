package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogSetOracle;

/**
 * The materialized view logs of an Oracle Database 9i physical model.
 */
public class MaterializedViewLogSetOraclev9i extends MaterializedViewLogSetOracle {
}
