package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.QuotaItemSetOracle;

/**
 * The quota items of an Oracle Database 9i physical model.
 */
public class QuotaItemSetOraclev9i extends QuotaItemSetOracle {
}
