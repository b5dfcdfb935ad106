package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a synonym for Oracle Database 10g database.
 */
public class SSBSynonymOraclev10g {
}
