package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ContextSetOracle;

/**
 * The contexts of an Oracle Database 10g physical model.
 */
public class ContextSetOraclev10g extends ContextSetOracle {
}
