package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;

/**
 * A directory of an Oracle Database 10g physical model.
 */
public class DirectoryOraclev10g extends DirectoryOracle {
}
