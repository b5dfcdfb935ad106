package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a tablespace for Oracle Database 9i database.
 */
public class SSBTableSpaceOraclev9i {
}
