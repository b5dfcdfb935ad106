package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a context for Oracle Database 10g database.
 */
public class SSBContextOraclev10g {
}
