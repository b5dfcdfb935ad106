package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an undo tablespace for Oracle Database 10g database.
 */
public class SSBUndoTablespaceOraclev10g extends AbstractSSB {
}
