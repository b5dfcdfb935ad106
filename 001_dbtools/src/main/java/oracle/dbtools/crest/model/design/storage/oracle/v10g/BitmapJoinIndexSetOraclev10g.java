package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexSetOracle;

/**
 * The bitmap join indexes of an Oracle Database 10g physical model.
 */
public class BitmapJoinIndexSetOraclev10g extends BitmapJoinIndexSetOracle {
}
