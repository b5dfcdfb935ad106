package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a disk group for Oracle Database 10g database.
 */
public class SSBDiskGroupOraclev10g {
}
