package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexSetOracle;

/**
 * The bitmap join indexes of an Oracle Database 9i physical model.
 */
public class BitmapJoinIndexSetOraclev9i extends BitmapJoinIndexSetOracle {
}
