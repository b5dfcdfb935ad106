package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a temporary tablespace for Oracle Database 9i database.
 */
public class SSBTemporaryTablespaceOraclev9i {
}
