package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceSetOracle;

/**
 * The temporary tablespaces of an Oracle Database 9i physical model.
 */
public class TemporaryTablespaceSetOraclev9i extends TemporaryTablespaceSetOracle {
}
