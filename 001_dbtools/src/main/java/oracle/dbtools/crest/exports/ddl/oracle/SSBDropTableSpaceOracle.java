package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DROP statements of the tablespaces in the DDL script.
 */
public class SSBDropTableSpaceOracle {
}
