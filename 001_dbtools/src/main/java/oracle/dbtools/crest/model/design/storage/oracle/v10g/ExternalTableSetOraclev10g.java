package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableSetOracle;

/**
 * The external tables of an Oracle Database 10g physical model.
 */
public class ExternalTableSetOraclev10g extends ExternalTableSetOracle {
}
