package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DDL of a stored procedure for Oracle database.
 */
public class SSBStoredProcedureOracle {
}
