package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an unique for Oracle Database 9i database.
 */
public class SSBUniqueOraclev9i extends AbstractSSB {
}
