package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a database for Oracle Database 10g database.
 */
public class SSBDataBaseOraclev10g {
}
