package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a sequence for Oracle Database 10g database.
 */
public class SSBSequenceOraclev10g {
}
