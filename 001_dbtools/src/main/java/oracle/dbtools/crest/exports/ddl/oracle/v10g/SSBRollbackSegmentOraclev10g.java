package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a rollback segment for Oracle Database 10g database.
 */
public class SSBRollbackSegmentOraclev10g extends AbstractSSB {
}
