package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.LobStorageSetOracle;

/**
 * The LOB storages of an Oracle Database 9i physical model.
 */
public class LobStorageSetOraclev9i extends LobStorageSetOracle {
}
