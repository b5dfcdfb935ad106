package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableOracle;

/**
 * An external table of an Oracle Database 9i physical model.
 */
public class ExternalTableOraclev9i extends ExternalTableOracle {
}
