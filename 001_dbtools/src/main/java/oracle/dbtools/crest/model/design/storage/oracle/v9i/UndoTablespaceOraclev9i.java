package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceOracle;

/**
 * An undo tablespace of an Oracle Database 9i physical model.
 */
public class UndoTablespaceOraclev9i extends UndoTablespaceOracle {
}
