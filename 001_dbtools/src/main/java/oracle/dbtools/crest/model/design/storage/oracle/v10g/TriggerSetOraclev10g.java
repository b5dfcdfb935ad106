package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TriggerSetOracle;

/**
 * The triggers of an Oracle Database 10g physical model.
 */
public class TriggerSetOraclev10g extends TriggerSetOracle {
}
