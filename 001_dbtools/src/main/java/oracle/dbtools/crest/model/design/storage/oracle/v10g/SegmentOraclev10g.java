package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;

/**
 * A segment of an Oracle Database 10g physical model.
 */
public class SegmentOraclev10g extends SegmentOracle {
}
