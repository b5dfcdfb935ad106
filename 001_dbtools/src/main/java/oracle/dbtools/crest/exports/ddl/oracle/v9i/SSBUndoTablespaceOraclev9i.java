package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an undo tablespace for Oracle Database 9i database.
 */
public class SSBUndoTablespaceOraclev9i extends AbstractSSB {
}
