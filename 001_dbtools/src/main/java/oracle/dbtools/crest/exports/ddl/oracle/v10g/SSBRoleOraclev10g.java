package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a role for Oracle Database 10g database.
 */
public class SSBRoleOraclev10g {
}
