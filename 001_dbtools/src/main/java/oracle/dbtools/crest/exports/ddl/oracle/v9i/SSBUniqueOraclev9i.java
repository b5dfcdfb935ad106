package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of an unique for Oracle Database 9i database.
 */
public class SSBUniqueOraclev9i {
}
