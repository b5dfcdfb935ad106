package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of an external table for Oracle Database 9i database.
 */
public class SSBExternalTableOraclev9i {
}
