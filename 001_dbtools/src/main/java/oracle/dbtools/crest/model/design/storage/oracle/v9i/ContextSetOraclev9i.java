package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ContextSetOracle;

/**
 * The contexts of an Oracle Database 9i physical model.
 */
public class ContextSetOraclev9i extends ContextSetOracle {
}
