package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DirectorySetOracle;

/**
 * The directories of an Oracle Database 9i physical model.
 */
public class DirectorySetOraclev9i extends DirectorySetOracle {
}
