package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;

/**
 * A segment of an Oracle Database 9i physical model.
 */
public class SegmentOraclev9i extends SegmentOracle {
}
