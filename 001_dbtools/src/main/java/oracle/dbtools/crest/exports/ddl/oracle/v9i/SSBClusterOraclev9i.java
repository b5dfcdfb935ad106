package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a cluster for Oracle Database 9i database.
 */
public class SSBClusterOraclev9i {
}
