package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;

/**
 * A synonym of an Oracle Database 10g physical model.
 */
public class SynonymOraclev10g extends SynonymOracle {
}
