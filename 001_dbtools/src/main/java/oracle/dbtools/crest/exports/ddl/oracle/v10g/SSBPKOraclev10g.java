package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a primary key for Oracle Database 10g database.
 */
public class SSBPKOraclev10g {
}
