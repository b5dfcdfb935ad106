package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;

/**
 * A sequence of an Oracle Database 9i physical model.
 */
public class SequenceOraclev9i extends SequenceOracle {
}
