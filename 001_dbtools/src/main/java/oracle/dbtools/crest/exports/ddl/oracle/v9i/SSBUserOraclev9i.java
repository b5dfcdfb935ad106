package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a user for Oracle Database 9i database.
 */
public class SSBUserOraclev9i {
}
