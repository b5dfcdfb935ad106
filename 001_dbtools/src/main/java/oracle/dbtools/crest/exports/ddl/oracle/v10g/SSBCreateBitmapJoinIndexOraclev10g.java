package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a create bitmap join index for Oracle Database 10g database.
 */
public class SSBCreateBitmapJoinIndexOraclev10g extends AbstractSSB {
}
