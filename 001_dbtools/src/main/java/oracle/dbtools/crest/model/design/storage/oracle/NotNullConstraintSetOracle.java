package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The not null constraints of an Oracle physical model.
 */
public class NotNullConstraintSetOracle extends StorageObjectSet {
}
