/*
 * Selects the table keys that are primary keys and not foreign keys through getTableKeys, so a key
 * flagged both PK and FK is left out.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;

/**
 * The primary key proxies of an Oracle physical model: one for each primary key of the
 * relational model's tables.
 */
public class PKProxySetOracle extends RelationalObjectProxySet {

	protected Collection<?> getDesignObjects() {
		return getTableKeys(key -> !key.isFK() && key.isPK());
	}
}
