package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The permissions of an Oracle physical model.
 */
public class PermissionsSetOracle extends StorageObjectSet {
}
