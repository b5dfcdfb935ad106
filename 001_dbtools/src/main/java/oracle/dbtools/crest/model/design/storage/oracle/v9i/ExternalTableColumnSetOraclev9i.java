package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableColumnSetOracle;

/**
 * The external table columns of an Oracle Database 9i physical model.
 */
public class ExternalTableColumnSetOraclev9i extends ExternalTableColumnSetOracle {
}
