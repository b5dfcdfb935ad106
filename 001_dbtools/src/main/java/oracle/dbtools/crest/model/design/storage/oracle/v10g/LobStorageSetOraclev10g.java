package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.LobStorageSetOracle;

/**
 * The LOB storages of an Oracle Database 10g physical model.
 */
public class LobStorageSetOraclev10g extends LobStorageSetOracle {
}
