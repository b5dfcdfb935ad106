package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of an external table for Oracle Database 10g database.
 */
public class SSBExternalTableOraclev10g {
}
