package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a dimension for Oracle Database 10g database.
 */
public class SSBDimensionOraclev10g {
}
