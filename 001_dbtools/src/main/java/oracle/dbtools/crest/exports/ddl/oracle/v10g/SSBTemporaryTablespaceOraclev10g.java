package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a temporary tablespace for Oracle Database 10g database.
 */
public class SSBTemporaryTablespaceOraclev10g {
}
