package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A tablespace of an Oracle Database 9i physical model.
 */
public class TableSpaceOraclev9i extends TableSpaceOracle {
}
