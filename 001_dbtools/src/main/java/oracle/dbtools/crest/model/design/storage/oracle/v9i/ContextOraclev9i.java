package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.ContextOracle;

/**
 * A context of an Oracle Database 9i physical model.
 */
public class ContextOraclev9i extends ContextOracle {
}
