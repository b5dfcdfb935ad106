package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.DirectorySetOracle;

/**
 * The directories of an Oracle Database 10g physical model.
 */
public class DirectorySetOraclev10g extends DirectorySetOracle {
}
