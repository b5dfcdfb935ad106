package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The quota items of an Oracle physical model.
 */
public class QuotaItemSetOracle extends StorageObjectSet {
}
