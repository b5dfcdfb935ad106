package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;

/**
 * The permissions of an Oracle Database 9i physical model.
 */
public class PermissionsSetOraclev9i extends PermissionsSetOracle {
}
