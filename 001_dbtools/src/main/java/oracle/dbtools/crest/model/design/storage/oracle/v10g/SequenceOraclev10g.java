package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;

/**
 * A sequence of an Oracle Database 10g physical model.
 */
public class SequenceOraclev10g extends SequenceOracle {
}
