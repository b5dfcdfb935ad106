package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DDL of a package body for Oracle database.
 */
public class SSBPackageBodyOracle {
}
