package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureSetOracle;

/**
 * The stored procedures of an Oracle Database 10g physical model.
 */
public class StoredProcedureSetOraclev10g extends StoredProcedureSetOracle {
}
