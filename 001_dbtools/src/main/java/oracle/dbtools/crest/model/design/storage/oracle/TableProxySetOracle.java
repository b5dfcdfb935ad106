/*
 * Table proxy set of the Oracle model that adds a lookup of a table proxy from an external table
 * ID.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.TableProxySet;

/**
 * The table proxies of an Oracle physical model.
 */
public class TableProxySetOracle extends TableProxySet {

	public TableProxyOracle getTP_UsingFromExternalTableID(String id) {
		return null;
	}
}
