package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceSetOracle;

/**
 * The undo tablespaces of an Oracle Database 9i physical model.
 */
public class UndoTablespaceSetOraclev9i extends UndoTablespaceSetOracle {
}
