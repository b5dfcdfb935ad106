package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a trigger for Oracle Database 9i database.
 */
public class SSBTriggerOraclev9i {
}
