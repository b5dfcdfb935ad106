package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SynonymSetOracle;

/**
 * The synonyms of an Oracle Database 9i physical model.
 */
public class SynonymSetOraclev9i extends SynonymSetOracle {
}
