package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;

/**
 * A trigger of an Oracle Database 10g physical model.
 */
public class TriggerOraclev10g extends TriggerOracle {
}
