package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * A tablespace of an Oracle Database 10g physical model.
 */
public class TableSpaceOraclev10g extends TableSpaceOracle {
}
