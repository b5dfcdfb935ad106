package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a stored procedure for Oracle database.
 */
public class SSBStoredProcedureOracle extends AbstractSSB {
}
