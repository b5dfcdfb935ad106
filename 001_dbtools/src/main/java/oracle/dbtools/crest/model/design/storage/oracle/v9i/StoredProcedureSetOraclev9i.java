package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureSetOracle;

/**
 * The stored procedures of an Oracle Database 9i physical model.
 */
public class StoredProcedureSetOraclev9i extends StoredProcedureSetOracle {
}
