package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DROP statements of the sequences in the DDL script.
 */
public class SSBDropSequenceOracle {
}
