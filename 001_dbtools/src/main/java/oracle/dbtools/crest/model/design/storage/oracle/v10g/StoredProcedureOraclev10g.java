package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureOracle;

/**
 * A stored procedure of an Oracle Database 10g physical model.
 */
public class StoredProcedureOraclev10g extends StoredProcedureOracle {
}
