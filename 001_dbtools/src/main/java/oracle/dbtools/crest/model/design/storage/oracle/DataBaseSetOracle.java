/*
 * Storage object set of databases, with a createDataBase method typed to DataBaseOracle.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The databases of an Oracle physical model.
 */
public class DataBaseSetOracle extends StorageObjectSet {

	public DataBaseOracle createDataBase() {
		return null;
	}
}
