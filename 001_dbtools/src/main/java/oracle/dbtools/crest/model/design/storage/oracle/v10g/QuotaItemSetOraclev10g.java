package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.QuotaItemSetOracle;

/**
 * The quota items of an Oracle Database 10g physical model.
 */
public class QuotaItemSetOraclev10g extends QuotaItemSetOracle {
}
