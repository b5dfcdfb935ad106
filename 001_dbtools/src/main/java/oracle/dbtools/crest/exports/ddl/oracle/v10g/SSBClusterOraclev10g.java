package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a cluster for Oracle Database 10g database.
 */
public class SSBClusterOraclev10g {
}
