package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a primary key for Oracle Database 9i database.
 */
public class SSBPKOraclev9i {
}
