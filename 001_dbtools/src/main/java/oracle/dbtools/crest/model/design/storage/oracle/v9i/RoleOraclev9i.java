package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;

/**
 * A role of an Oracle Database 9i physical model.
 */
public class RoleOraclev9i extends RoleOracle {
}
