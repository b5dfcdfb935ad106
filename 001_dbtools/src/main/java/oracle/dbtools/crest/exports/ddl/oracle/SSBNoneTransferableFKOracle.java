/*
 * A builder whose constructor takes the Oracle physical model but stores nothing; it inherits
 * canHandle false, so append writes nothing.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * Builds the DDL of a none transferable foreign key for Oracle database.
 */
public class SSBNoneTransferableFKOracle extends AbstractSSB {

	public SSBNoneTransferableFKOracle(StorageDesignOracle storageDesignOracle) {
	}
}
