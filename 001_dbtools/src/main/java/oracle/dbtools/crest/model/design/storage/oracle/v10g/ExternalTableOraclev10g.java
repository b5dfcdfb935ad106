package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableOracle;

/**
 * An external table of an Oracle Database 10g physical model.
 */
public class ExternalTableOraclev10g extends ExternalTableOracle {
}
