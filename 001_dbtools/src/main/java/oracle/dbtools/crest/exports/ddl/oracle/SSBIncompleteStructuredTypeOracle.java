package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DDL of an incomplete structured type for Oracle database.
 */
public class SSBIncompleteStructuredTypeOracle {
}
