package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a spatial table for Oracle Database 9i database.
 */
public class SSBSpatialTableOraclev9i extends AbstractSSB {
}
