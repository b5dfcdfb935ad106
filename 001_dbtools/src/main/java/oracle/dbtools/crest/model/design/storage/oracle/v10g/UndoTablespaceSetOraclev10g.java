package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceSetOracle;

/**
 * The undo tablespaces of an Oracle Database 10g physical model.
 */
public class UndoTablespaceSetOraclev10g extends UndoTablespaceSetOracle {
}
