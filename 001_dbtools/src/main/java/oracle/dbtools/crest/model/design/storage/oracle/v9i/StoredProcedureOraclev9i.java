package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureOracle;

/**
 * A stored procedure of an Oracle Database 9i physical model.
 */
public class StoredProcedureOraclev9i extends StoredProcedureOracle {
}
