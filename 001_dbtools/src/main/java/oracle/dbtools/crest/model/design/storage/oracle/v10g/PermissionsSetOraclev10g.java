package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;

/**
 * The permissions of an Oracle Database 10g physical model.
 */
public class PermissionsSetOraclev10g extends PermissionsSetOracle {
}
