package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a structured type for Oracle Database 10g database.
 */
public class SSBStructuredTypeOraclev10g {
}
