/*
 * A builder whose constructor takes the Oracle physical model but stores nothing; it inherits
 * canHandle false, so append writes nothing.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * Builds the DDL of an auto increment column for Oracle database.
 */
public class SSBAutoIncrementColumnOracle extends AbstractSSB {

	public SSBAutoIncrementColumnOracle(StorageDesignOracle storageDesignOracle) {
	}
}
