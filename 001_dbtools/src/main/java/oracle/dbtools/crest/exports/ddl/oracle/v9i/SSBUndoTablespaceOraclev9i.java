package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of an undo tablespace for Oracle Database 9i database.
 */
public class SSBUndoTablespaceOraclev9i {
}
