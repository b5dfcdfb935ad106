package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a cluster index for Oracle Database 9i database.
 */
public class SSBClusterIndexOraclev9i {
}
