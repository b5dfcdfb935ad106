/*
 * Offers one static method that takes a table proxy, a name and a value and returns null.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

public class MOHExternalTableOraclev9i {

	public static String processAndClearHiveAccessParams(TableProxyOracle tableProxyOracle, String name, String value) {
		return null;
	}
}
