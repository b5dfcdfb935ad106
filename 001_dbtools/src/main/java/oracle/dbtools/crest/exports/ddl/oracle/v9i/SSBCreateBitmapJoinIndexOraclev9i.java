package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a create bitmap join index for Oracle Database 9i database.
 */
public class SSBCreateBitmapJoinIndexOraclev9i extends AbstractSSB {
}
