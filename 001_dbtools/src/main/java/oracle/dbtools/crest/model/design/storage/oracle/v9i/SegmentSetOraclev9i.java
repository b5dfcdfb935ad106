package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.SegmentSetOracle;

/**
 * The segments of an Oracle Database 9i physical model.
 */
public class SegmentSetOraclev9i extends SegmentSetOracle {
}
