package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a table for Oracle Database 9i database.
 */
public class SSBTableOraclev9i {
}
