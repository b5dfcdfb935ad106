/*
 * Selects table keys that are unique but neither primary nor foreign, through getTableKeys. A
 * unique key that is also the PK falls to the primary key set instead.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * The unique key proxies of an Oracle physical model: one for each unique key of the relational
 * model's tables that is not its primary key.
 */
public class UniqueSetOracle extends RelationalObjectProxySet {

	protected Collection<?> getDesignObjects() {
		return getTableKeys(key -> !key.isFK() && !key.isPK() && key.isUnique());
	}
}
