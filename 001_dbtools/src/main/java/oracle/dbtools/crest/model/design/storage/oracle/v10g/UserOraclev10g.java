package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;

/**
 * A user of an Oracle Database 10g physical model.
 */
public class UserOraclev10g extends UserOracle {
}
