package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DROP statements of the foreign keys in the DDL script.
 */
public class SSBDropFKOracle {
}
