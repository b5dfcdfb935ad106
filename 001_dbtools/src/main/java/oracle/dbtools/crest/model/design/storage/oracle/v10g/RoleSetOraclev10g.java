package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;

/**
 * The roles of an Oracle Database 10g physical model.
 */
public class RoleSetOraclev10g extends RoleSetOracle {
}
