package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.SegmentSetOracle;

/**
 * The segments of an Oracle Database 10g physical model.
 */
public class SegmentSetOraclev10g extends SegmentSetOracle {
}
