package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a database for Oracle Database 9i database.
 */
public class SSBDataBaseOraclev9i {
}
