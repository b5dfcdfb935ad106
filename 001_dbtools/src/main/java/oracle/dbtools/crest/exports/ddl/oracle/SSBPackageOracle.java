package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DDL of a package for Oracle database.
 */
public class SSBPackageOracle {
}
