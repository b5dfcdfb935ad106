package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableSetOracle;

/**
 * The external tables of an Oracle Database 9i physical model.
 */
public class ExternalTableSetOraclev9i extends ExternalTableSetOracle {
}
