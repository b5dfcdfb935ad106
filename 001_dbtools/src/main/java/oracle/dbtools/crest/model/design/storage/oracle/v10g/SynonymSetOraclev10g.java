package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SynonymSetOracle;

/**
 * The synonyms of an Oracle Database 10g physical model.
 */
public class SynonymSetOraclev10g extends SynonymSetOracle {
}
