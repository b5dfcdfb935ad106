package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a structured type body for Oracle Database 9i database.
 */
public class SSBStructuredTypeBodyOraclev9i {
}
