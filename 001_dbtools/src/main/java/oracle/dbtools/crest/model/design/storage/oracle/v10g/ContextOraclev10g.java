package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.ContextOracle;

/**
 * A context of an Oracle Database 10g physical model.
 */
public class ContextOraclev10g extends ContextOracle {
}
