package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;

/**
 * A temporary tablespace of an Oracle Database 9i physical model.
 */
public class TemporaryTablespaceOraclev9i extends TemporaryTablespaceOracle {
}
