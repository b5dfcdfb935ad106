package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;

/**
 * A trigger of an Oracle Database 9i physical model.
 */
public class TriggerOraclev9i extends TriggerOracle {
}
