package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a user for Oracle Database 10g database.
 */
public class SSBUserOraclev10g {
}
