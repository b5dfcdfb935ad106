package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The dimension attributes of an Oracle physical model.
 */
public class DimensionAttributeSetOracle extends StorageObjectSet {
}
