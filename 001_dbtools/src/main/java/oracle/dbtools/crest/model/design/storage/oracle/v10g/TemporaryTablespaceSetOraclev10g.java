package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceSetOracle;

/**
 * The temporary tablespaces of an Oracle Database 10g physical model.
 */
public class TemporaryTablespaceSetOraclev10g extends TemporaryTablespaceSetOracle {
}
