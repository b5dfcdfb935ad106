package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a spatial table for Oracle Database 10g database.
 */
public class SSBSpatialTableOraclev10g {
}
