package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TriggerSetOracle;

/**
 * The triggers of an Oracle Database 9i physical model.
 */
public class TriggerSetOraclev9i extends TriggerSetOracle {
}
