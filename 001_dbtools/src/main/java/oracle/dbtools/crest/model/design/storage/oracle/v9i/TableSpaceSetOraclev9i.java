package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceSetOracle;

/**
 * The tablespaces of an Oracle Database 9i physical model.
 */
public class TableSpaceSetOraclev9i extends TableSpaceSetOracle {
}
