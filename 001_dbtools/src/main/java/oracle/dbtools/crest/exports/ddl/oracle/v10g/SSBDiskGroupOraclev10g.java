package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a disk group for Oracle Database 10g database.
 */
public class SSBDiskGroupOraclev10g extends AbstractSSB {
}
