package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a table for Oracle Database 10g database.
 */
public class SSBTableOraclev10g {
}
