package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a dimension for Oracle Database 9i database.
 */
public class SSBDimensionOraclev9i {
}
