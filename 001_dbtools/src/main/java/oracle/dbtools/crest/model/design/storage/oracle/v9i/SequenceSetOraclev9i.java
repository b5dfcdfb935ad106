package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SequenceSetOracle;

/**
 * The sequences of an Oracle Database 9i physical model.
 */
public class SequenceSetOraclev9i extends SequenceSetOracle {
}
