package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;

/**
 * A synonym of an Oracle Database 9i physical model.
 */
public class SynonymOraclev9i extends SynonymOracle {
}
