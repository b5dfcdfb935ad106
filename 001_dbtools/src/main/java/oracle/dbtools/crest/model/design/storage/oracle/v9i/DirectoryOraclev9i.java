package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;

/**
 * A directory of an Oracle Database 9i physical model.
 */
public class DirectoryOraclev9i extends DirectoryOracle {
}
