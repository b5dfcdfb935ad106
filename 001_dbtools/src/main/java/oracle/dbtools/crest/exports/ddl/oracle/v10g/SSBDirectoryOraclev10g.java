package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a directory for Oracle Database 10g database.
 */
public class SSBDirectoryOraclev10g {
}
