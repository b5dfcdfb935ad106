package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceOracle;

/**
 * An undo tablespace of an Oracle Database 10g physical model.
 */
public class UndoTablespaceOraclev10g extends UndoTablespaceOracle {
}
