package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The external table columns of an Oracle physical model.
 */
public class ExternalTableColumnSetOracle extends StorageObjectSet {
}
