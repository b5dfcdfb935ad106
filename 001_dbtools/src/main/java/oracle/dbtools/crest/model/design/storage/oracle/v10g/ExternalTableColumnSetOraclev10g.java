package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableColumnSetOracle;

/**
 * The external table columns of an Oracle Database 10g physical model.
 */
public class ExternalTableColumnSetOraclev10g extends ExternalTableColumnSetOracle {
}
