package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;

/**
 * The roles of an Oracle Database 9i physical model.
 */
public class RoleSetOraclev9i extends RoleSetOracle {
}
