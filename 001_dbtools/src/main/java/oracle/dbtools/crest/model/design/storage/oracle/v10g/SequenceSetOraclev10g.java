package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SequenceSetOracle;

/**
 * The sequences of an Oracle Database 10g physical model.
 */
public class SequenceSetOraclev10g extends SequenceSetOracle {
}
