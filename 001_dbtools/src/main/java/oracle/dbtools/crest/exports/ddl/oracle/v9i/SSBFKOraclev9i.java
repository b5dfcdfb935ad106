package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a foreign key for Oracle Database 9i database.
 */
public class SSBFKOraclev9i {
}
