package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DDL of a function for Oracle database.
 */
public class SSBFunctionOracle {
}
