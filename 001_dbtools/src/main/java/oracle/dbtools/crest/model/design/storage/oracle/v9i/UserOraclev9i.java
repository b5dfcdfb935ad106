package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;

/**
 * A user of an Oracle Database 9i physical model.
 */
public class UserOraclev9i extends UserOracle {
}
