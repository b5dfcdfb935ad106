package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;

/**
 * The users of an Oracle Database 9i physical model.
 */
public class UserSetOraclev9i extends UserSetOracle {
}
