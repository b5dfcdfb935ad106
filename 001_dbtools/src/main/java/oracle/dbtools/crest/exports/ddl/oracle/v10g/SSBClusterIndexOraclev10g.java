package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a cluster index for Oracle Database 10g database.
 */
public class SSBClusterIndexOraclev10g {
}
