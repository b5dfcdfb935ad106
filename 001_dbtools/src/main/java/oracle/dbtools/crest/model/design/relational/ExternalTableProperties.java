/*
 * Holds one table proxy for Oracle storage, set at construction and replaceable through the
 * setter; the class has no other state or behavior.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

public class ExternalTableProperties {

	private TableProxyOracle tableProxyOracle;

	public ExternalTableProperties(TableProxyOracle tableProxyOracle) {
		this.tableProxyOracle = tableProxyOracle;
	}

	public TableProxyOracle getTableProxyOracle() {
		return tableProxyOracle;
	}

	public void setTableProxyOracle(TableProxyOracle tableProxyOracle) {
		this.tableProxyOracle = tableProxyOracle;
	}
}
