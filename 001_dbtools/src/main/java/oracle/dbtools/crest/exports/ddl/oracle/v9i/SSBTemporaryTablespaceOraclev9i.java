package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a temporary tablespace for Oracle Database 9i database.
 */
public class SSBTemporaryTablespaceOraclev9i extends AbstractSSB {
}
