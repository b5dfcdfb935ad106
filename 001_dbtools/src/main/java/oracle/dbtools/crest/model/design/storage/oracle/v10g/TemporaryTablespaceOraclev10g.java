package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;

/**
 * A temporary tablespace of an Oracle Database 10g physical model.
 */
public class TemporaryTablespaceOraclev10g extends TemporaryTablespaceOracle {
}
