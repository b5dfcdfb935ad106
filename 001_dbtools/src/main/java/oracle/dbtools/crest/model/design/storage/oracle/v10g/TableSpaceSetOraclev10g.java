package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceSetOracle;

/**
 * The tablespaces of an Oracle Database 10g physical model.
 */
public class TableSpaceSetOraclev10g extends TableSpaceSetOracle {
}
